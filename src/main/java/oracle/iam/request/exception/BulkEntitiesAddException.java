package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Entities could not be added to a bulk request.
 */
public class BulkEntitiesAddException extends OIMServiceException {

    public BulkEntitiesAddException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}

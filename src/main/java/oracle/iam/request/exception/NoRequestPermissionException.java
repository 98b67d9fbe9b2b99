package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * The signed-in user has no permission on the request (is neither its requester, beneficiary,
 * approver nor an administrator).
 */
public class NoRequestPermissionException extends OIMServiceException {

    public NoRequestPermissionException(String errorMessage) {
        super(errorMessage);
    }

    public NoRequestPermissionException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}

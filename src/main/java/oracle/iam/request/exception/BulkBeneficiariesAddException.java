package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Beneficiaries could not be added to a bulk request.
 */
public class BulkBeneficiariesAddException extends OIMServiceException {

    public BulkBeneficiariesAddException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}

package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * The beneficiary is not of the request's beneficiary type.
 */
public class InvalidBeneficiaryTypeException extends RequestServiceException {

    public InvalidBeneficiaryTypeException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}

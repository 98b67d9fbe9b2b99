package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * The request has no beneficiaries (its beneficiary type is not set).
 */
public class NoBeneficiaryException extends RequestServiceException {

    public NoBeneficiaryException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}

package oracle.iam.request.plugins;

import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.vo.RequestData;

/**
 * Plug-in point: checks the data of a request against rules of its own. A data set names the
 * validators of its entity.
 */
public interface RequestDataValidator {

    /** Rejects the data (one entity, of one beneficiary or of the request) with the reason. */
    void validate(RequestData requestData) throws InvalidRequestDataException;
}

package oracle.iam.request.plugins;

import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;

/**
 * Plug-in point of the provisioning service for the requests that mix entity types.
 */
public interface RequestProvHelper {

    /** Rejects a request whose entitlements belong to application instances it does not hold. */
    void validateEntitlementAppInstances(Request request) throws RequestServiceException;
}

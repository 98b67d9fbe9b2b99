package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;

/** The platform services that the certification authorization engine asks. */
public class PlatformServicesWrapper {

    public AuthorizationService getAuthorizationService() {
        return Platform.getService(AuthorizationService.class);
    }
}

package oracle.iam.provisioning.api;

import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.vo.ApplicationInstance;

/**
 * Application instances by name.
 */
public interface ApplicationInstanceService {

    ApplicationInstance findApplicationInstanceByName(String name) throws ApplicationInstanceNotFoundException,
            GenericAppInstanceServiceException;
}

/*
 * Looks up application instances, either a single one by its name or a list by search criteria
 * plus configuration parameters.
 */
package oracle.iam.provisioning.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.vo.ApplicationInstance;

/**
 * Application instances by name or by criteria.
 */
public interface ApplicationInstanceService {

    /**
     * Declares ApplicationInstanceNotFoundException for a name that matches nothing.
     */
    ApplicationInstance findApplicationInstanceByName(String name) throws ApplicationInstanceNotFoundException,
            GenericAppInstanceServiceException;

    /**
     * Declares no not-found error, so an empty list is the way to report no matches.
     */
    List<ApplicationInstance> findApplicationInstance(SearchCriteria criteria, Map<String, Object> configParams)
            throws GenericAppInstanceServiceException;
}

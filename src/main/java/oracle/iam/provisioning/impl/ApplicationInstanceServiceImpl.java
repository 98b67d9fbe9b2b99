/*
 * Implements application instance look-ups by delegating to
 * ApplicationInstanceUtil.findAppInstances. A name search becomes an EQUAL criterion on
 * "appInstanceName" and fails with ApplicationInstanceNotFoundException when nothing matches.
 */
package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;

/** Application instances by name, through ApplicationInstanceUtil. */
public class ApplicationInstanceServiceImpl implements ApplicationInstanceService {

    public ApplicationInstance findApplicationInstanceByName(String name) throws ApplicationInstanceNotFoundException,
            GenericAppInstanceServiceException {
        // Passes an empty configuration map, since a name search has no extra parameters.
        List<ApplicationInstance> found = ApplicationInstanceUtil.findAppInstances(
            new SearchCriteria("appInstanceName", name, SearchCriteria.Operator.EQUAL), new HashMap<String, Object>());
        // The same params array supplies both the localized message's argument and the exception's
        // error data.
        if (found.isEmpty()) {
            Serializable[] params = { name };
            throw new ApplicationInstanceNotFoundException("IAM-40700015", LRB.DEFAULT.getString("IAM-40700015", params), params);
        }
        // With several matches, the first in the returned list's order is chosen.
        return found.get(0);
    }

    public List<ApplicationInstance> findApplicationInstance(SearchCriteria criteria, Map<String, Object> configParams)
            throws GenericAppInstanceServiceException {
        // A fresh HashMap is always passed: null becomes an empty map and any other map is copied,
        // so whatever the util does to it does not reach the caller's map.
        return ApplicationInstanceUtil.findAppInstances(criteria,
            configParams == null ? new HashMap<String, Object>() : new HashMap<String, Object>(configParams));
    }
}

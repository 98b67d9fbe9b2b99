/*
 * Stand-in for the platform service's entity publications, as the organization service reads
 * them: the publications of entities of a type in an organization's scope (the authorization
 * service's bean answers).
 */
package oracle.iam.platformservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;

public interface EntityPublicationService {

    /** The publications of entities of the type in the organization's scope. */
    List<EntityPublication> listEntityPublicationsInScope(PolicyConstants.Resources entityType, String scopeId,
            Map<String, Object> configParams);
}

/*
 * Read access to an entity's attribute definitions for other services: the full set as a map keyed
 * by attribute name, or one definition by name.
 */
package oracle.iam.configservice.internal.api;

import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;

/**
 * The configuration service as the other services read it: the attribute definitions of an
 * entity.
 */
public interface ConfigManagerInternal {

    Map<String, AttributeDefinition> getAttributes(Constants.Entity entity)
        throws NoSuchEntityException, ConfigManagerException;

    /**
     * An unknown entity and an unknown attribute name are reported as separate exception types.
     */
    AttributeDefinition getAttribute(Constants.Entity entity, String attributeName)
        throws NoSuchEntityException, NoSuchAttributeException, ConfigManagerException;
}

package oracle.iam.configservice.api;

import oracle.iam.configservice.vo.AttributeDefinition;

/**
 * The configuration service: the attribute definitions of the configurable entities.
 */
public interface ConfigManager {

    AttributeDefinition getAttribute(Constants.Entity entityType, String name);
}

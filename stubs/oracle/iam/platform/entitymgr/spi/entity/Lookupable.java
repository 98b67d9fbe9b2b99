/*
 * Stand-in for the entity manager's data-provider SPI: the capability of looking an entity up by its id.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

public interface Lookupable {

    DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls);
}

/*
 * Stand-in for the entity manager's data-provider SPI: the capability of telling whether an entity is enabled.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

public interface StatusCheckable {

    Boolean isEnabled(String id, HashMap<String, Object> controls);
}

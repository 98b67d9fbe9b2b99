/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of changing one relation's
 * attributes.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;

public interface Modifyable {

    /** Sets the columns of attrs on the relation of id1 to id2. */
    ProviderResult modify(String id1, String id2, HashMap<String, Object> attrs);
}

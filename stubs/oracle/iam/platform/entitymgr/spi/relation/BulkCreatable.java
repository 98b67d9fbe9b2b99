/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of adding relations in bulk.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

public interface BulkCreatable {

    /** Relates ids1[i] to ids2[i] with the attribute values attrs[i], for each i. */
    ProviderResult create(List<String> ids1, List<String> ids2, List<HashMap<String, Object>> attrs);
}

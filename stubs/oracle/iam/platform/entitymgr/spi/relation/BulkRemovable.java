/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of removing relations in bulk.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Date;
import java.util.List;

public interface BulkRemovable {

    /** Removes the relation of ids1[i] to ids2[i], for each i; timestamps are for optimistic locking. */
    ProviderResult remove(List<String> ids1, List<String> ids2, List<Date> timestamps);
}

/*
 * Stand-in for the data-provider capability of changing the entity's store schema.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

import oracle.iam.platform.entitymgr.vo.SchemaModification;

public interface SchemaModifiable {

    void updateSchema(List<SchemaModification> changes);
}

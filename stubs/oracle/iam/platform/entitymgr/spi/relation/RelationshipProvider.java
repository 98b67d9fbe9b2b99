/*
 * Stand-in for the entity manager's relation-provider SPI: the provider of a relation between two entity types,
 * which EntityManager initializes from the relation definition.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;

public interface RelationshipProvider {

    void initialize(Repository repository, DataProvider containingDataProvider, DataProvider containedDataProvider,
            HashMap<String, Object> parameters);

    boolean isCapable(Class capability);

    List<Class> listAllCapabilities();

    Object getCapability(Class capability);
}

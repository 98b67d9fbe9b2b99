/*
 * Stand-in for the entity manager's data-provider SPI: the data provider of an entity type, which EntityManager
 * initializes from the entity definition and hands each call to.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface DataProvider {

    enum OperationMode {
        SYNCHRONUS, ASYNCHRONUS
    }

    void initialize(Repository repository, HashMap<String, Object> parameters,
            HashMap<String, Object> entityParameters, HashMap<String, DataProvider> childEntityProviders);

    boolean isCapable(Class capability);

    Object getCapability(Class capability);

    List<Class> listAllCapabilities();

    DataProviderCreateResult create(HashMap<String, Object> attrs, OperationMode mode, HashMap<String, Object> controls);

    DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date date, OperationMode mode,
            HashMap<String, Object> controls);

    DataProviderRemoveResult remove(String id, Date date, OperationMode mode, HashMap<String, Object> controls);
}

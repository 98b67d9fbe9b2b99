/*
 * Stand-in for the entity manager's data-provider SPI: the repository that gives a provider its database connections.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface Repository {

    Object getConnection() throws Exception;

    void returnConnection(Object connection, boolean release) throws oracle.iam.platform.entitymgr.vo.ConnectivityException;
}

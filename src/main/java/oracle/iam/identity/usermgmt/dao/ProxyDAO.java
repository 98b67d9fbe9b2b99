/*
 * Deletes a proxy's row from table PXD by its key, through one shared instance that opens a
 * JdbcTemplate on the platform's operational data source for each call.
 */
package oracle.iam.identity.usermgmt.dao;

import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The proxies' rows, table PXD.
 */
public class ProxyDAO {

    private static final ProxyDAO INSTANCE = new ProxyDAO();

    public static ProxyDAO getInstance() {
        return INSTANCE;
    }

    public void deleteProxy(long proxyId) {
        new JdbcTemplate(Platform.getOperationalDS()).update("DELETE FROM PXD WHERE PXD_KEY = ?", proxyId);
    }
}

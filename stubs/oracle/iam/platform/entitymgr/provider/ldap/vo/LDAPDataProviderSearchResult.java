/*
 * Stand-in for the directory provider's search result: the rows and the paging cookie of the
 * directory's reply (null when no more pages follow).
 */
package oracle.iam.platform.entitymgr.provider.ldap.vo;

import java.util.List;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;

public class LDAPDataProviderSearchResult extends DataProviderSearchResult {

    private final byte[] cookie;

    public LDAPDataProviderSearchResult(Status status, List<DataProviderResult> resultSet, byte[] cookie) {
        super(status, resultSet);
        this.cookie = cookie;
    }

    public LDAPDataProviderSearchResult(Status status, List<DataProviderResult> resultSet, byte[] cookie, Throwable cause) {
        this(status, resultSet, cookie);
        setCause(cause);
    }

    public byte[] getCookie() {
        return cookie;
    }
}

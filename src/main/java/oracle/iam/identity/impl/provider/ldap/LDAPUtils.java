package oracle.iam.identity.impl.provider.ldap;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

/**
 * Utilities of the directory data provider: the operational database, where the directory's IT
 * resource settings are kept.
 */
public final class LDAPUtils {

    private LDAPUtils() {
    }

    public static tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }
}

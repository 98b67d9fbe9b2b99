/*
 * Gives the user handlers the database from XLDatabase.getInstance() and SQL by name from the
 * META-INF/TriggerUserProcessesQueries.sql properties resource. The resource is read on the first
 * getQuery call and then cached.
 */
package oracle.iam.transUI.impl.handlers.user;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The database and the named queries (META-INF/TriggerUserProcessesQueries.sql) of the user handlers.
 */
public final class UserPostProcessQueryUtil {

    private static final String QUERIES = "META-INF/TriggerUserProcessesQueries.sql";

    private static Properties queries;

    private UserPostProcessQueryUtil() {
    }

    public static tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }

    /**
     * Synchronized, so concurrent first calls load the resource only once; a name the resource
     * lacks returns null.
     */
    public static synchronized String getQuery(String name) {
        if (queries == null) {
            Properties loaded = new Properties();
            try (InputStream in = UserPostProcessQueryUtil.class.getClassLoader().getResourceAsStream(QUERIES)) {
                loaded.load(in);
            } catch (IOException e) {
                throw new SuperRuntimeException(e.getMessage(), e);
            }
            // Set only after load succeeds, so an IOException leaves queries null and the next
            // call tries the read again.
            queries = loaded;
        }
        return queries.getProperty(name);
    }
}

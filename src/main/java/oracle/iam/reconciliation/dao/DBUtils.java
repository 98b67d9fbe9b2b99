/*
 * Loads the named SQL queries once, when the class initializes, from a properties resource on the
 * class path, and returns them by name, optionally filling their MessageFormat places with values
 * wrapped in single quotes.
 */
package oracle.iam.reconciliation.dao;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import oracle.iam.reconciliation.exception.DataAccessException;

/**
 * The named queries of reconciliation (META-INF/ReconQueries.sql).
 */
public final class DBUtils {

    private static final String QUERIES = "META-INF/ReconQueries.sql";
    private static final DBUtils INSTANCE = new DBUtils();

    private final Properties queries = new Properties();

    private DBUtils() {
        try (InputStream in = DBUtils.class.getClassLoader().getResourceAsStream(QUERIES)) {
            queries.load(in);
        } catch (Exception e) {
            // A missing resource makes the stream null, and Properties.load then fails; because
            // INSTANCE is static, this error surfaces when the class initializes.
            throw new DataAccessException("Cannot read " + QUERIES, e);
        }
    }

    public static DBUtils getInstance() {
        return INSTANCE;
    }

    public String getSQLQuery(String name) {
        return queries.getProperty(name);
    }

    /** The query with the names of its places {0}, {1}, ... filled in, quoted when asked. */
    public String getSQLQuery(String name, Object[] names, boolean quoted) {
        // Cloned so that quoting never changes the caller's array.
        Object[] values = names.clone();
        // With quoted false the loop body never runs; for example names {"Users"} quoted fills {0}
        // with 'Users'.
        for (int i = 0; quoted && i < values.length; i++) {
            values[i] = "'" + values[i] + "'";
        }
        return MessageFormat.format(getSQLQuery(name), values);
    }
}

/*
 * Stand-in for the database driver's connection type. The entity manager's repository hands out
 * connections that unwrap to it.
 */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection {
}

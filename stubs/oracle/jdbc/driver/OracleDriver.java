/*
 * Stand-in for the database driver's class, as callers load it by name before opening a
 * connection: loading it registers nothing; the connection is opened by the driver of its URL.
 */
package oracle.jdbc.driver;

public class OracleDriver {
}

/*
 * Stand-in for the isolation levels of metadata-store sessions.
 */
package oracle.mds.core;

public enum IsolationLevel {
    READ_COMMITTED
}

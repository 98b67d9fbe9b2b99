/*
 * Stand-in for the options of a metadata-store session. The sessions here all see the saved
 * documents and their own changes, so the options (isolation level, customizations, store usage)
 * are not kept.
 */
package oracle.mds.core;

public class SessionOptions {

    public SessionOptions(IsolationLevel isolationLevel, Object customizations, Object storeUsage) {
    }
}

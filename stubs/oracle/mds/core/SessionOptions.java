/*
 * Stand-in for the options of a metadata-store session: its isolation level (the sessions here
 * see the saved documents and their own changes).
 */
package oracle.mds.core;

public class SessionOptions {

    private final IsolationLevel isolationLevel;

    public SessionOptions(IsolationLevel isolationLevel, Object customizations, Object storeUsage) {
        this.isolationLevel = isolationLevel;
    }

    public IsolationLevel getIsolationLevel() {
        return isolationLevel;
    }
}

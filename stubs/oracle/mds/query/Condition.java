/*
 * Stand-in for a condition of a metadata-store query on a document, by its path.
 */
package oracle.mds.query;

import oracle.mds.core.MDSInstance;

public abstract class Condition {

    abstract boolean matches(MDSInstance instance, String path);

    /** Both conditions. */
    public Condition and(final Condition other) {
        final Condition self = this;
        return new Condition() {
            boolean matches(MDSInstance instance, String path) {
                return self.matches(instance, path) && other.matches(instance, path);
            }
        };
    }
}

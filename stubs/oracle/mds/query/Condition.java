/*
 * Stand-in for a metadata-store query condition on a document (its path and content); two
 * conditions combine with and.
 */
package oracle.mds.query;

import oracle.mds.core.MDSInstance;

public abstract class Condition {

    abstract boolean matches(MDSInstance instance, String path);

    public Condition and(Condition other) {
        Condition first = this;
        return new Condition() {
            boolean matches(MDSInstance instance, String path) {
                return first.matches(instance, path) && other.matches(instance, path);
            }
        };
    }
}

/*
 * Stand-in for a change of a metadata-store document: the document's reference and the kind of
 * change.
 */
package oracle.mds.change;

import oracle.mds.core.MOReference;

public class MOChange {

    private final MOReference reference;
    private final ChangeType changeType;

    public MOChange(MOReference reference, ChangeType changeType) {
        this.reference = reference;
        this.changeType = changeType;
    }

    public MOReference getMOReference() {
        return reference;
    }

    public ChangeType getChangeType() {
        return changeType;
    }
}

/*
 * Stand-in for the metadata store's notice of a change of a document.
 */
package oracle.mds.notifications;

import oracle.mds.change.MOChange;

public class MOChangeEvent {

    private final MOChange change;

    public MOChangeEvent(MOChange change) {
        this.change = change;
    }

    public MOChange getMOChange() {
        return change;
    }
}

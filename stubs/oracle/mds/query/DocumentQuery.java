/*
 * Stand-in for a metadata-store document query: finds the documents that meet the condition.
 */
package oracle.mds.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.MDSInstance;

public class DocumentQuery {

    private final MDSInstance instance;
    private final Condition condition;

    DocumentQuery(MDSInstance instance, Condition condition) {
        this.instance = instance;
        this.condition = condition;
    }

    public Iterator<DocumentResult> execute() {
        List<DocumentResult> found = new ArrayList<DocumentResult>();
        for (String path : instance.getPaths()) {
            if (condition.matches(instance, path)) {
                found.add(new DocumentResult(path));
            }
        }
        return found.iterator();
    }
}

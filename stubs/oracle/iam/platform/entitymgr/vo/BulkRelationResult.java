/*
 * Stand-in for the entity manager's result of a bulk relation call: the relations that succeeded.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BulkRelationResult implements Serializable {

    private final List<RelationResult> successful = new ArrayList<RelationResult>();

    public List<RelationResult> getSuccessful() {
        return successful;
    }

    public void addSuccessful(RelationResult result) {
        successful.add(result);
    }
}

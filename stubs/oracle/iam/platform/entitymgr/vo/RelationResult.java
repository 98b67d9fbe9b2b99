/*
 * Stand-in for the entity manager's result of one relation of a bulk relation call: its two keys.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

public class RelationResult implements Serializable {

    private final String id1;
    private final String id2;

    public RelationResult(String id1, String id2) {
        this.id1 = id1;
        this.id2 = id2;
    }

    public String getId1() {
        return id1;
    }

    public String getId2() {
        return id2;
    }
}

/*
 * Stand-in for the platform's change of one row of a child table: the action on the row, its key
 * and its column values.
 */
package oracle.iam.platform.utils;

import java.io.Serializable;
import java.util.HashMap;

public class ChildTableRecord implements Serializable {

    public enum ACTION { Add, Modify, Delete }

    private ACTION action;
    private String rowKey;
    private HashMap<String, Object> childData;

    public ACTION getAction() {
        return action;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public HashMap<String, Object> getChildData() {
        return childData;
    }

    public void setChildData(HashMap<String, Object> childData) {
        this.childData = childData;
    }
}

package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * The identity attribute that a reconciled attribute feeds: its name and its column (their types
 * are not kept: nothing reads them yet).
 */
public class OIMAttribute implements Serializable {

    private String name;
    private String column;

    protected OIMAttribute() {
    }

    public OIMAttribute(String name, Type type, String column, Type columnType) {
        this.name = name;
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public String getColumn() {
        return column;
    }
}

package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * The identity attribute that a reconciled attribute feeds: its name and type, and its column with
 * that column's type.
 */
public class OIMAttribute implements Serializable {

    private final String name;
    private final Type type;
    private final String column;
    private final Type columnType;

    public OIMAttribute(String name, Type type, String column, Type columnType) {
        this.name = name;
        this.type = type;
        this.column = column;
        this.columnType = columnType;
    }

    public String getName() {
        return name;
    }
}

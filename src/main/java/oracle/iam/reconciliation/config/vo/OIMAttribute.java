package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * The identity attribute that a reconciled attribute feeds, by name (its type, column and column
 * type are not kept: nothing reads them yet).
 */
public class OIMAttribute implements Serializable {

    private final String name;

    public OIMAttribute(String name, Type type, String column, Type columnType) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

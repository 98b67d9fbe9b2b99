package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * A column of the reconciliation staging table: name, type and length.
 */
public class StagingField implements Serializable {

    private final String name;
    private final Type type;
    private final Integer length;

    public StagingField(String name, Type type, Integer length) {
        this.name = name;
        this.type = type;
        this.length = length;
    }

    public String getName() {
        return name;
    }
}

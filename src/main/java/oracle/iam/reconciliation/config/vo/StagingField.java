package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * A column of the reconciliation staging table, by name (its type and length are not kept: nothing
 * reads them yet).
 */
public class StagingField implements Serializable {

    private String name;

    protected StagingField() {
    }

    public StagingField(String name, Type type, Integer length) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * An attribute of the reconciled target: its name and type, whether it is a key, required or
 * multi-valued, the staging field that holds it and the identity attribute it feeds.
 */
public class TargetAttribute implements Serializable {

    private final String name;
    private final Type type;
    private final boolean key;
    private final boolean required;
    private final boolean multiValued;
    private final StagingField stagingField;
    private OIMAttribute oimAttribute;

    public TargetAttribute(String name, Type type, boolean key, boolean required, boolean multiValued,
            StagingField stagingField) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.required = required;
        this.multiValued = multiValued;
        this.stagingField = stagingField;
    }

    public StagingField getStagingField() {
        return stagingField;
    }

    public OIMAttribute getOIMAttribute() {
        return oimAttribute;
    }

    public void setOIMAttribute(OIMAttribute oimAttribute) {
        this.oimAttribute = oimAttribute;
    }
}

package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * An attribute of the reconciled target: the staging field that holds it and the identity
 * attribute it feeds. Its name, type and flags (key, required, multi-valued) are not kept: nothing
 * reads them yet.
 */
public class TargetAttribute implements Serializable {

    private final StagingField stagingField;
    private OIMAttribute oimAttribute;

    public TargetAttribute(String name, Type type, boolean key, boolean required, boolean multiValued,
            StagingField stagingField) {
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

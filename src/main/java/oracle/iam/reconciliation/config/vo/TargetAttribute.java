/*
 * Describes one reconciled attribute. The constructors fix its name, type, key/encrypted/required
 * flags and staging field, and optionally the mls flag and a default value. The identity
 * attribute, parent-ref and primary flags, ref and transformer are set afterwards through setters.
 * The shorter constructor delegates with mls false and no default. getOIMDescName reads the
 * identity attribute's name and tolerates it being absent.
 */
package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

/**
 * An attribute of the reconciled target: its name and type, the staging field that holds it, the
 * identity attribute it feeds, its flags, and the transformer (a class name) of its value.
 */
public class TargetAttribute implements Serializable {

    protected String name;
    private Type type;
    private boolean keyField;
    private boolean encrypted;
    private boolean required;
    private StagingField stagingField;
    private boolean mls;
    private String defaultValue;
    private OIMAttribute oimAttribute;
    private boolean parentRef;
    private boolean primary;
    private String ref;
    private String transformer;

    /**
     * Leaves every field at its default: null references and false flags.
     */
    protected TargetAttribute() {
    }

    public TargetAttribute(String name, Type type, boolean keyField, boolean encrypted, boolean required,
            StagingField stagingField) {
        // Equivalent to the full constructor with mls false and defaultValue null.
        this(name, type, keyField, encrypted, required, stagingField, false, null);
    }

    public TargetAttribute(String name, Type type, boolean keyField, boolean encrypted, boolean required,
            StagingField stagingField, boolean mls, String defaultValue) {
        this.name = name;
        this.type = type;
        this.keyField = keyField;
        this.encrypted = encrypted;
        this.required = required;
        this.stagingField = stagingField;
        this.mls = mls;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isKeyField() {
        return keyField;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isRequired() {
        return required;
    }

    public StagingField getStagingField() {
        return stagingField;
    }

    public boolean isMls() {
        return mls;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public OIMAttribute getOIMAttribute() {
        return oimAttribute;
    }

    public void setOIMAttribute(OIMAttribute oimAttribute) {
        this.oimAttribute = oimAttribute;
    }

    /** The name of the identity attribute it feeds, null when it feeds none. */
    public String getOIMDescName() {
        // Returns null when no identity attribute has been set, instead of failing on the missing
        // reference.
        return oimAttribute == null ? null : oimAttribute.getName();
    }

    public boolean isParentRef() {
        return parentRef;
    }

    public void setParentRef(boolean parentRef) {
        this.parentRef = parentRef;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTransformer() {
        return transformer;
    }

    public void setTransformer(String transformer) {
        this.transformer = transformer;
    }
}

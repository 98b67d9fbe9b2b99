package oracle.iam.configservice.vo;

import java.io.Serializable;

/**
 * The definition of one attribute of a configurable entity.
 */
public class AttributeDefinition implements Serializable {

    private boolean required;
    private Object defaultValue;
    private boolean customAttribute;
    private boolean multiValued;
    private boolean mls;
    private boolean multiRepresented;
    private String encryption;
    private String displayType;

    public boolean isRequired() {
        return required;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public boolean isCustomAttribute() {
        return customAttribute;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public boolean isMLS() {
        return mls;
    }

    public boolean isMultiRepresented() {
        return multiRepresented;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getDisplayType() {
        return displayType;
    }
}

/*
 * Carries one parameter as a plain serializable bean. Each setter stores its argument directly and
 * each getter returns the stored field, with no validation, so nulls and any data-type string are
 * kept as given.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;

/**
 * A parameter of a job or of a scheduled-task definition: name, data type (String, Number, Boolean, ITResource), value and how it is shown.
 */
public class JobParameter implements Serializable {
    private String parameterKey;
    private String name;
    private String dataType;
    /**
     * Typed Serializable rather than Object, so any value set here keeps the whole parameter
     * serializable.
     */
    private Serializable value;
    /**
     * Like encrypted below, this flag is false until a setter changes it; nothing in this class
     * enforces either flag.
     */
    private boolean required;
    private boolean encrypted;
    private String helpText;

    public String getParameterKey() {
        return parameterKey;
    }

    public void setParameterKey(String parameterKey) {
        this.parameterKey = parameterKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }
}

package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * An attribute of a request itself (table REQUEST_TEMPLATE_ATTRIBUTES): its name, type name and
 * value.
 */
public class RequestTemplateAttribute implements Serializable {

    private Long key;
    private String name;
    private String type;
    private Serializable value;
    private BasicRequest request;

    public RequestTemplateAttribute() {
    }

    public RequestTemplateAttribute(String name, String type, Serializable value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    /** Whether the value is of the attribute's type. */
    public boolean isValueValid() {
        return AttributeValues.isValid(type, value);
    }

    /** Whether the value, where text, or each text of a multi-language value, is at most the length long. */
    public boolean isLengthValid(int length) {
        return AttributeValues.fits(value, length);
    }

    public BasicRequest getRequest() {
        return request;
    }

    public void setRequest(BasicRequest request) {
        this.request = request;
    }
}

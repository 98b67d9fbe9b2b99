package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The attributes that a request may give for the entities of a type: references to the
 * entity's own attributes and attributes of the data set itself, and the plug-in that
 * validates the data.
 */
@XmlRootElement(name = "request-data-set")
public class RequestDataSet implements Serializable {

    private String name;
    private ValidationHandler validationHandler;
    private List<AttributeReference> attributeReference = new ArrayList<AttributeReference>();
    private List<Attribute> attribute = new ArrayList<Attribute>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ValidationHandler getValidationHandler() {
        return validationHandler;
    }

    public void setValidationHandler(ValidationHandler validationHandler) {
        this.validationHandler = validationHandler;
    }

    public List<AttributeReference> getAttributeReference() {
        return attributeReference;
    }

    public List<Attribute> getAttribute() {
        return attribute;
    }
}

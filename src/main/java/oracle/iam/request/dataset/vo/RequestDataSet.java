package oracle.iam.request.dataset.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The attributes that a request may give for the entities of a type: references to the
 * entity's own attributes and attributes of the data set itself, and the plug-in that
 * validates the data. As a metadata-store document it also names its entity type and operation.
 */
@XmlRootElement(name = "request-data-set", namespace = RequestDataSet.NAMESPACE)
public class RequestDataSet implements Serializable {

    public static final String NAMESPACE = "http://www.oracle.com/schema/oim/request";

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String entity;
    @XmlAttribute
    private String operation;
    private ValidationHandler validationHandler;
    @XmlElement(name = "AttributeReference", namespace = NAMESPACE)
    private List<AttributeReference> attributeReference = new ArrayList<AttributeReference>();
    private List<Attribute> attribute = new ArrayList<Attribute>();

    /** The path of its document in the metadata store. */
    @XmlTransient
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntity() {
        return entity;
    }

    public String getOperation() {
        return operation;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

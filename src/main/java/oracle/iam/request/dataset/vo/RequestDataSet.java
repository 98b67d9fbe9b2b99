package oracle.iam.request.dataset.vo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A request dataset, a metadata-store document: its name, entity type and operation, and the
 * attributes that its requests carry.
 */
@XmlRootElement(name = "request-data-set", namespace = RequestDataSet.NAMESPACE)
@XmlAccessorType(XmlAccessType.FIELD)
public class RequestDataSet {

    public static final String NAMESPACE = "http://www.oracle.com/schema/oim/request";

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String entity;

    @XmlAttribute
    private String operation;

    @XmlElement(name = "AttributeReference", namespace = NAMESPACE)
    private List<AttributeReference> attributeReference = new ArrayList<AttributeReference>();

    /** The path of its document in the metadata store. */
    @XmlTransient
    private String path;

    public String getEntity() {
        return entity;
    }

    public String getOperation() {
        return operation;
    }

    public List<AttributeReference> getAttributeReference() {
        return attributeReference;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

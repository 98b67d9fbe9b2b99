package oracle.iam.wsschema.model.webservice.plugin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Relations complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Relations">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="relation" type="{http://xmlns.oracle.com/idm/identity/webservice/Plugin}Relation" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Relations", propOrder = { "relation" })
public class Relations implements Serializable {

    // The schema needs one or more relation entries. An empty list marshals to no relation
    // elements without error unless validation is on.
    @XmlElement(required = true)
    protected List<Relation> relation;

    /**
     * Gets the value of the relation property.
     * 
     * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present
     * inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the relation property.
     * 
     * <p>For example, to add a new item, do as follows:
     * 
     * <pre>
     * getRelation().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list {@link Relation }
     * 
     * 
     */
    public List<Relation> getRelation() {
        // The list is created lazily, so callers never see null and can fill it in place. List
        // order becomes the order of the relation elements.
        if (relation == null) {
            relation = new ArrayList<Relation>();
        }
        return this.relation;
    }

}

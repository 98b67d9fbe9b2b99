package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper holding an ordered list of Modification entries. Each entry is marshalled as a repeated
 * modification element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Modifications", propOrder = {
    "modification"
})
public class Modifications
    implements Serializable {


    // Marked required, but the lazily created list may be empty. Nothing here enforces at least
    // one entry.
    @XmlElement(required = true)
    protected List<Modification> modification;

    /**
     * Gets the value of the modification property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the modification property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getModification().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Modification }
     * </p>
     * 
     * 
     * @return
     *     The value of the modification property.
     */
    public List<Modification> getModification() {
        if (modification == null) {
            modification = new ArrayList<Modification>();
        }
        return this.modification;
    }

}

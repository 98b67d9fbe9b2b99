package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * <p>Java class for LookupPasswordPolicyDescriptionResponseType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupPasswordPolicyDescriptionResponseType", propOrder = {
    "description"
})
public class LookupPasswordPolicyDescriptionResponseType
    extends ResponseType
    implements Serializable {

    // A plain optional element; null omits it, while an empty string still writes an empty
    // element.
    protected String description;

    /**
     * Gets the value of the description property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDescription() {
        // Returns null when the response had no description element.
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDescription(String value) {
        // The value is stored as given, with no trimming or length check.
        this.description = value;
    }

}

package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * request for the password challenges of an identity
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lookupUserPasswordChallengesRequestType", propOrder = {
    "identityPSOID"
})
public class LookupUserPasswordChallengesRequestType
    extends RequestType
    implements Serializable
{

    // The XmlType name starts lowercase and must match the schema type name exactly, since the
    // match is case-sensitive. The required flag does not stop a null from being marshalled; the
    // element is just left out.
    @XmlElement(required = true)
    protected PSOIdentifierType identityPSOID;

    /**
     * Gets the value of the identityPSOID property.
     * 
     * @return
     *     possible object is
     *     {@link PSOIdentifierType }
     *     
     */
    public PSOIdentifierType getIdentityPSOID() {
        // Returns null if the element was absent and no schema validation ran.
        return identityPSOID;
    }

    /**
     * Sets the value of the identityPSOID property.
     * 
     * @param value
     *     allowed object is
     *     {@link PSOIdentifierType }
     *     
     */
    public void setIdentityPSOID(PSOIdentifierType value) {
        // Null removes the element from the marshalled request.
        this.identityPSOID = value;
    }

}

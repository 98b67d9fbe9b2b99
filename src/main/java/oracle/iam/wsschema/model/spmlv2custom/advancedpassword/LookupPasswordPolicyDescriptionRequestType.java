package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * <p>Java class for LookupPasswordPolicyDescriptionRequestType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupPasswordPolicyDescriptionRequestType", propOrder = {
    "identityPSOID"
})
public class LookupPasswordPolicyDescriptionRequestType
    extends RequestType
    implements Serializable {

    // Unlike the user challenges request, this element is not marked required, so null is allowed
    // and the element is simply omitted.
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
        // Returns null when no identityPSOID element was present.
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

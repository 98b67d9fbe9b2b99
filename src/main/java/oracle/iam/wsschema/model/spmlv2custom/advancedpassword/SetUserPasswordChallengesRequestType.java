package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.PSOIdentifierType;
import oracle.iam.wsschema.model.spmlv2.core.RequestType;

/**
 * sets the security challenges of a related identity
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setUserPasswordChallengesRequestType", propOrder = {
    "identityPSOID",
    "challenges"
})
public class SetUserPasswordChallengesRequestType
    extends RequestType
    implements Serializable
{

    // Required by the schema only; a null identity is omitted when marshalled rather than
    // rejected.
    @XmlElement(required = true)
    protected PSOIdentifierType identityPSOID;
    // With field access the unmarshaller fills this list directly, so no setter is needed. It
    // stays null until read or unmarshalled.
    @XmlElement(required = true)
    protected List<PasswordChallengeType> challenges;

    /**
     * Gets the value of the identityPSOID property.
     * 
     * @return
     *     possible object is
     *     {@link PSOIdentifierType }
     *     
     */
    public PSOIdentifierType getIdentityPSOID() {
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
        this.identityPSOID = value;
    }

    /**
     * Gets the value of the challenges property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the Jaxb object.
     * This is why there is not a <CODE>set</CODE> method for the challenges property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getChallenges().add(newItem);
     * </pre>
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PasswordChallengeType }
     * 
     * 
     * @return
     *     The value of the challenges property.
     */
    public List<PasswordChallengeType> getChallenges() {
        // Creating the list on first access means callers never get null and can add to the result
        // straight away.
        if (challenges == null) {
            challenges = new ArrayList<PasswordChallengeType>();
        }
        // This is the live list, not a copy. With zero entries no challenge elements are written,
        // even though the element is marked required.
        return this.challenges;
    }

}

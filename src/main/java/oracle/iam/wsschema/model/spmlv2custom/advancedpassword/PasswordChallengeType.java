package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.common.pso.LocalizedSingleValuedString;

/**
 * identifies the challenges associated with an identity
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PasswordChallengeType", propOrder = {
    "challenge"
})
public class PasswordChallengeType
    implements Serializable
{

    // This is an optional element that is omitted when null. Serialization also needs
    // LocalizedSingleValuedString to be Serializable at runtime.
    protected LocalizedSingleValuedString challenge;
    // This attribute is required by the schema, but the field may still be null in memory; JAXB
    // then writes no attribute, and schema validation, if enabled, rejects the document.
    @XmlAttribute(required = true)
    protected String challengeId;

    /**
     * Gets the value of the challenge property.
     * 
     * @return
     *     possible object is
     *     {@link LocalizedSingleValuedString }
     *     
     */
    public LocalizedSingleValuedString getChallenge() {
        // Returns null when no challenge element was present.
        return challenge;
    }

    /**
     * Sets the value of the challenge property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocalizedSingleValuedString }
     *     
     */
    public void setChallenge(LocalizedSingleValuedString value) {
        // The value is stored as given, not copied.
        this.challenge = value;
    }

    /**
     * Gets the value of the challengeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChallengeId() {
        // Returns null if the attribute was missing and no validation ran.
        return challengeId;
    }

    /**
     * Sets the value of the challengeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChallengeId(String value) {
        // Null drops the attribute on marshal.
        this.challengeId = value;
    }

}

package oracle.iam.wsschema.model.spmlv2custom.advancedpassword;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.iam.wsschema.model.spmlv2.core.ResponseType;

/**
 * list of security challenges associated with a related identity
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupPasswordChallengesResponseType", propOrder = {
    "challenges"
})
public class LookupPasswordChallengesResponseType
    extends ResponseType
    implements Serializable
{

    // This is a single optional element, not a list, so at most one challenge is bound here; null
    // omits it on marshal.
    protected PasswordChallengeType challenges;

    /**
     * Gets the value of the challenges property.
     * 
     * @return
     *     possible object is
     *     {@link PasswordChallengeType }
     *     
     */
    public PasswordChallengeType getChallenges() {
        // Returns null when the response carried no challenges element.
        return challenges;
    }

    /**
     * Sets the value of the challenges property.
     * 
     * @param value
     *     allowed object is
     *     {@link PasswordChallengeType }
     *     
     */
    public void setChallenges(PasswordChallengeType value) {
        this.challenges = value;
    }

}

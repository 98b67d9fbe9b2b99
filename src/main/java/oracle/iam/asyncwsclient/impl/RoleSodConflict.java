/*
 * One conflict between a requested role and a role it clashes with, tied to a request and a
 * target. Every field is an attribute, and issuePath is the only optional one. Setters store
 * values without checks, so null is accepted even for the required attributes.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleSodConflict")
public class RoleSodConflict implements Serializable {

    /**
     * This and targetGUID tie the conflict to a request; BasicRequest has attributes with the same
     * names.
     */
    @XmlAttribute(required = true)
    protected String requestID;
    @XmlAttribute(required = true)
    protected String targetGUID;
    /**
     * This and conflictingWithRoleGUID identify the two roles that conflict.
     */
    @XmlAttribute(required = true)
    protected String requestedRoleGUID;
    @XmlAttribute(required = true)
    protected String conflictingWithRoleGUID;
    /**
     * Optional and left out of the XML while null.
     */
    @XmlAttribute
    protected String issuePath;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String value) {
        this.requestID = value;
    }

    public String getTargetGUID() {
        return targetGUID;
    }

    public void setTargetGUID(String value) {
        this.targetGUID = value;
    }

    public String getRequestedRoleGUID() {
        return requestedRoleGUID;
    }

    public void setRequestedRoleGUID(String value) {
        this.requestedRoleGUID = value;
    }

    public String getConflictingWithRoleGUID() {
        return conflictingWithRoleGUID;
    }

    public void setConflictingWithRoleGUID(String value) {
        this.conflictingWithRoleGUID = value;
    }

    public String getIssuePath() {
        return issuePath;
    }

    public void setIssuePath(String value) {
        this.issuePath = value;
    }

}

/*
 * Root element statusChangeRequest: the base request plus a required status attribute and an
 * optional roleSodConflicts element that lists role conflicts.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "roleSodConflicts" })
@XmlRootElement(name = "statusChangeRequest")
public class StatusChangeRequest extends BasicRequest implements Serializable {

    // Written after the inherited requestData element and left out while null.
    protected RoleSodConflicts roleSodConflicts;
    // A plain string rather than an enum, so any text is accepted.
    @XmlAttribute(required = true)
    protected String           status;

    public RoleSodConflicts getRoleSodConflicts() {
        return roleSodConflicts;
    }

    public void setRoleSodConflicts(RoleSodConflicts value) {
        this.roleSodConflicts = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

}

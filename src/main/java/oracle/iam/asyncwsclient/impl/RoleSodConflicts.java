/*
 * Wrapper element holding each conflict as a repeated roleSodConflict child.
 */
package oracle.iam.asyncwsclient.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleSodConflicts", propOrder = { "roleSodConflict" })
public class RoleSodConflicts implements Serializable {

    @XmlElement(required = true)
    protected List<RoleSodConflict> roleSodConflict;

    // Creates the list on first use and returns it live. There is no setter, so conflicts are
    // added through the returned list.
    public List<RoleSodConflict> getRoleSodConflict() {
        if (roleSodConflict == null) {
            roleSodConflict = new ArrayList<RoleSodConflict>();
        }
        return this.roleSodConflict;
    }

}

/*
 * JAXB bean for one row of the risk list that comes back in the RiskAnalysisWithoutNoData holder
 * as an item of GracTWsApiRiskData. Each field maps to one element by its annotation name, and an
 * element missing from the response leaves its field null.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A risk found: the user and role holding it, the risk, its rule and the action.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GracSWsApiRiskData")
public class GracSWsApiRiskData {

    @XmlElement(name = "ObjectId")
    protected String objectId;

    @XmlElement(name = "RoleId")
    protected String roleId;

    /**
     * The element names mix cases (Riskid and Ruleid beside ObjectId and RoleId); JAXB matches
     * names case-sensitively, so they must stay exactly as the schema spells them.
     */
    @XmlElement(name = "Riskid")
    protected String riskid;

    @XmlElement(name = "Ruleid")
    protected String ruleid;

    @XmlElement(name = "Action")
    protected String action;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String value) {
        this.objectId = value;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String value) {
        this.roleId = value;
    }

    public String getRiskid() {
        return riskid;
    }

    public void setRiskid(String value) {
        this.riskid = value;
    }

    public String getRuleid() {
        return ruleid;
    }

    public void setRuleid(String value) {
        this.ruleid = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String value) {
        this.action = value;
    }
}

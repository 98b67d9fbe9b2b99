package oracle.iam.certification.vo;

public class IDCUserAccountAttributeAndRoleWrapper {

    private IDCUser idcUser;
    private IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper;

    public IDCUser getIdcUser() {
        return idcUser;
    }

    public void setIdcUser(IDCUser idcUser) {
        this.idcUser = idcUser;
    }

    public IDCAccountAttributeAndRoleWrapper getIdcAccountAttributeAndRoleWrapper() {
        return idcAccountAttributeAndRoleWrapper;
    }

    public void setIdcAccountAttributeAndRoleWrapper(IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper) {
        this.idcAccountAttributeAndRoleWrapper = idcAccountAttributeAndRoleWrapper;
    }
}

package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCUserAccount extends IDCAccount {
    private IDCAccount iDCAccount;

    public IDCAccount getIDCAccount() {
        return iDCAccount;
    }

    public void setIDCAccount(IDCAccount iDCAccount) {
        this.iDCAccount = iDCAccount;
    }
}

package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCUserAccount extends AbstractDomainObject {

    private Long userId;
    private IDCAccount iDCAccount;
    private Integer state;
    private String name;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public IDCAccount getIDCAccount() {
        return iDCAccount;
    }

    public void setIDCAccount(IDCAccount iDCAccount) {
        this.iDCAccount = iDCAccount;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCUserAccountAttribute extends AbstractDomainObject {

    private Long accountId;
    private Long userId;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}

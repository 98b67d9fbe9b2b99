/*
 * Groups three Long ids for a user, an account and an attribute value, each null until set. It
 * declares no equals or hashCode, so instances compare by identity.
 */
package oracle.iam.certification.vo;

public class IDCAccountAttributeWrapper {

    private Long userId;
    private Long accountId;
    private Long attributeValueId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }
}

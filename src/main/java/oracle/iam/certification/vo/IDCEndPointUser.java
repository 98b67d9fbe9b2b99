/*
 * Extends IDCUser with the link between one user and an entitlement value: the account's id and
 * object, the value and attribute ids, and a description, all through plain accessors.
 */
package oracle.iam.certification.vo;

import java.util.List;
import java.util.Date;
/** A user of an application certification (the account holder). */
public class IDCEndPointUser extends IDCUser {

    private Long accountId;
    /**
     * Points back to the value by id only; the IDCEndPointAttributeValue that lists this user is
     * not referenced.
     */
    private Long attributeValueId;
    private String description;
    /**
     * accountId and account are set by separate calls, and nothing here keeps the two consistent.
     */
    private IDCAccount account;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public IDCAccount getAccount() {
        return account;
    }

    public void setAccount(IDCAccount account) {
        this.account = account;
    }

    private Long attributeId;

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }
}

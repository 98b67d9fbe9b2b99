package oracle.iam.certification.vo;

import java.util.Date;
public class IDCUserRole extends IDCRole {
    private Integer userRoleItemRisk;
    private Long roleCategoryId;
    private Date requestDate;
    private String requesterLogin;
    private Long requestKey;

    public Integer getUserRoleItemRisk() {
        return userRoleItemRisk;
    }

    public void setUserRoleItemRisk(Integer userRoleItemRisk) {
        this.userRoleItemRisk = userRoleItemRisk;
    }

    public Long getRoleCategoryId() {
        return roleCategoryId;
    }

    public void setRoleCategoryId(Long roleCategoryId) {
        this.roleCategoryId = roleCategoryId;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public String getRequesterLogin() {
        return requesterLogin;
    }

    public void setRequesterLogin(String requesterLogin) {
        this.requesterLogin = requesterLogin;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    private String roleCategoryName;

    public String getRoleCategoryName() {
        return roleCategoryName;
    }

    public void setRoleCategoryName(String roleCategoryName) {
        this.roleCategoryName = roleCategoryName;
    }
}

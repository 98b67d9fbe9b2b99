package oracle.iam.certification.vo;

import java.util.Map;
import java.util.List;
import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCRole extends AbstractDomainObject {

    private Long iamRoleId;
    private Long dataOwner;
    private String roleName;
    private List<IDCPolicy> policies;
    private List<IDCRoleUser> users;
    private Map<String, Object> udfMap;

    public Long getIamRoleId() {
        return iamRoleId;
    }

    public void setIamRoleId(Long iamRoleId) {
        this.iamRoleId = iamRoleId;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public List<IDCPolicy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<IDCPolicy> policies) {
        this.policies = policies;
    }

    public List<IDCRoleUser> getUsers() {
        return users;
    }

    public void setUsers(List<IDCRoleUser> users) {
        this.users = users;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }
}

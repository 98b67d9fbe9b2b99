/*
 * Holds a user's data for the approval payload, with every scalar value as text, including the
 * start and end dates, so whoever fills it chooses the format. The attributes and role lists start
 * empty and have no setters; callers add to them through the getters.
 */
package oracle.iam.request.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the payload (the requester or the beneficiary): the user's data, further
 * attributes and the names of the user's roles.
 */
public class UserDetails {

    private String login;
    private String displayName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String managerLogin;
    private String organizationName;
    private String userType;
    private String status;
    private String xellerateType;
    /**
     * Dates are kept as text; no format is imposed or checked here.
     */
    private String startDate;
    private String endDate;
    /**
     * Further named values beyond the fixed fields above.
     */
    private List<Detailtype> attributes = new ArrayList<Detailtype>();
    /**
     * Role names only, one string per role.
     */
    private List<String> role = new ArrayList<String>();

    public void setLogin(String login) {
        this.login = login;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setManagerLogin(String managerLogin) {
        this.managerLogin = managerLogin;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setXellerateType(String xellerateType) {
        this.xellerateType = xellerateType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Live list; each Detailtype pairs a name with a value.
     */
    public List<Detailtype> getAttributes() {
        return attributes;
    }

    /**
     * Returns the live list, so additions go straight into this payload.
     */
    public List<String> getRole() {
        return role;
    }
}

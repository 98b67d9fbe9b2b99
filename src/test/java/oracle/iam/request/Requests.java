package oracle.iam.request;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/** Request data and users that the request tests make, and reads of the request tables. */
final class Requests {

    private Requests() {
    }

    /** A Create User entity in the top organization (no last name when it is null). */
    static RequestEntity createUser(String login, String lastName) {
        RequestEntity entity = new RequestEntity();
        entity.setEntityType("User");
        entity.setOperation("CREATE");
        entity.getEntityData().add(new RequestEntityAttribute("User Login", login, RequestEntityAttribute.TYPE.String));
        if (lastName != null) {
            entity.getEntityData().add(new RequestEntityAttribute("Last Name", lastName, RequestEntityAttribute.TYPE.String));
        }
        entity.getEntityData().add(new RequestEntityAttribute("Organization", 1L, RequestEntityAttribute.TYPE.Long));
        return entity;
    }

    /** A "Create User" request for a user of the login. */
    static RequestData createUserRequest(String login) {
        return new RequestData("Create User", "new starter", null, null, new ArrayList<RequestEntity>(List.of(createUser(login, "Tester"))));
    }

    static RequestData of(RequestEntity... entities) {
        RequestData data = new RequestData();
        data.setTargetEntities(new ArrayList<RequestEntity>(List.of(entities)));
        return data;
    }

    /** A grant to the user of the key of the role of the key (named as the seeded administrators role), with the attributes. */
    static RequestData assignRole(String userKey, String roleKey, RequestBeneficiaryEntityAttribute... attributes) {
        RequestBeneficiaryEntity role = new RequestBeneficiaryEntity();
        role.setEntityType("Role");
        role.setEntitySubType("SYSTEM ADMINISTRATORS");
        role.setEntityKey(roleKey);
        role.setOperation("ASSIGNROLES");
        role.setEntityData(new ArrayList<RequestBeneficiaryEntityAttribute>(List.of(attributes)));
        Beneficiary user = new Beneficiary("User", userKey);
        user.setTargetEntities(new ArrayList<RequestBeneficiaryEntity>(List.of(role)));
        RequestData data = new RequestData();
        data.setBeneficiaries(new ArrayList<Beneficiary>(List.of(user)));
        return data;
    }

    /** An "ASSIGNROLES" request of the administrators role for each user. */
    static RequestData assignRoleToEach(String... userKeys) {
        List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
        for (String userKey : userKeys) {
            beneficiaries.addAll(assignRole(userKey, "1").getBeneficiaries());
        }
        RequestData data = new RequestData();
        data.setBeneficiaries(beneficiaries);
        data.setJustification("audit team");
        return data;
    }

    static String status(String reqId) throws Exception {
        return row("SELECT REQUEST_STATUS FROM REQUEST WHERE REQUEST_ID = ?", reqId);
    }

    /** The states of the request's workflow tasks, oldest first. */
    static List<String> taskStates(String reqId) {
        List<String> states = new ArrayList<String>();
        for (WorkflowService.Task task : Platform.getService(WorkflowService.class).getTasks(reqId)) {
            states.add(task.state);
        }
        return states;
    }

    /** The first row of the query, its values separated by blanks; null when there is none. */
    static String row(String sql, Serializable... args) throws Exception {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(' ').append(rs.getObject(i));
                }
                return row.toString();
            }
        }
    }
}

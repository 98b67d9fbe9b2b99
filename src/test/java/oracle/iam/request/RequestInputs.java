package oracle.iam.request;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/** Request data and users that the request tests make, and reads of the request tables. */
final class RequestInputs {

    private RequestInputs() {
    }

    /** A "Create User" request for a user of the login. */
    static RequestData createUser(String login) {
        RequestEntity user = new RequestEntity();
        user.setEntityType("User");
        user.setOperation("CREATE");
        user.getEntityData().add(new RequestEntityAttribute("User Login", login, RequestEntityAttribute.TYPE.String));
        user.getEntityData().add(new RequestEntityAttribute("Last Name", "Tester", RequestEntityAttribute.TYPE.String));
        user.getEntityData().add(new RequestEntityAttribute("Organization", 1L, RequestEntityAttribute.TYPE.Long));
        List<RequestEntity> entities = new ArrayList<RequestEntity>(List.of(user));
        return new RequestData("Create User", "new starter", null, null, entities);
    }

    /** An "ASSIGNROLES" request of the administrators role for each user. */
    static RequestData assignRole(String... userKeys) {
        List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
        for (String userKey : userKeys) {
            RequestBeneficiaryEntity role = new RequestBeneficiaryEntity();
            role.setEntityType("Role");
            role.setEntityKey("1");
            role.setEntitySubType("SYSTEM ADMINISTRATORS");
            role.setOperation("ASSIGNROLES");
            Beneficiary beneficiary = new Beneficiary("User", userKey);
            beneficiary.getTargetEntities().add(role);
            beneficiaries.add(beneficiary);
        }
        RequestData data = new RequestData();
        data.setBeneficiaries(beneficiaries);
        data.setJustification("audit team");
        return data;
    }

    /** A new active user (no administrator); its key. */
    static String user() {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "U" + System.nanoTime());
        attrs.put("Last Name", "Tester");
        attrs.put("Status", "Active");
        attrs.put("act_key", "1");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /** The first column of the rows of the query, as text. */
    static List<String> column(String sql, Object... args) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection conn = Platform.getOperationalDS().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
        }
        return values;
    }

    static String status(String reqId) throws Exception {
        List<String> status = column("SELECT REQUEST_STATUS FROM REQUEST WHERE REQUEST_ID = ?", reqId);
        return status.isEmpty() ? null : status.get(0);
    }

    /** The states of the request's workflow tasks, oldest first. */
    static List<String> taskStates(String reqId) {
        List<String> states = new ArrayList<String>();
        for (WorkflowService.Task task : Platform.getService(WorkflowService.class).getTasks(reqId)) {
            states.add(task.state);
        }
        return states;
    }
}

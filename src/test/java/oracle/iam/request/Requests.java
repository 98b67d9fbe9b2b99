package oracle.iam.request;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/** Request data that the request tests submit, and a reader of rows of the database. */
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

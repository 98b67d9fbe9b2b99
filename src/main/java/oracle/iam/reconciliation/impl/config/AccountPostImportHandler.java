/*
 * Builds an account profile's form from the process form of the resource object's lowest-keyed
 * application instance. A reconciliation field feeds the form column whose label equals the
 * field's name. The query rows fold into one map whose null key holds the form's table name, and
 * the owner type is the object's ordered-for type.
 */
package oracle.iam.reconciliation.impl.config;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * An untrusted object's profile, of accounts of the owners it is ordered for, over its process form
 * (the form of its application instance, SDK): a field feeds the form field of its label (SDC).
 */
public class AccountPostImportHandler extends AbstractPostImportHandler {

    /**
     * Set here because the base class builds the profile with this field.
     */
    public AccountPostImportHandler() {
        resourceType = ResourceType.Account;
    }

    @Override
    protected Form getForm(ResourceObject obj, String stagingTable, List<TargetAttribute> fields) {
        // the form's table under null, each field's column under its label
        String sql = "SELECT SDK.SDK_NAME, SDC.SDC_NAME, SDC.SDC_LABEL FROM SDK LEFT JOIN SDC ON SDC.SDK_KEY = SDK.SDK_KEY"
                + " WHERE SDK.SDK_KEY = (SELECT MIN(SDK_KEY) FROM APP_INSTANCE WHERE OBJ_KEY = ?)";
        // The LEFT JOIN keeps the form's row even when it has no columns, so the table name is
        // still found; with no application instance there are no rows, so the table name is null.
        HashMap<String, String> columns = new DBAccessTemplate().executeQuery(sql, new Object[] { obj.getKey() },
                new QueryProcessor<HashMap<String, String>>() {
                    public HashMap<String, String> process(ResultSet rs) throws Exception {
                        HashMap<String, String> columns = new HashMap<String, String>();
                        while (rs.next()) {
                            // Every row repeats the same table name, so overwriting it is
                            // harmless.
                            columns.put(null, rs.getString("SDK_NAME"));
                            if (null != rs.getString("SDC_LABEL")) {
                                columns.put(rs.getString("SDC_LABEL"), rs.getString("SDC_NAME"));
                            }
                        }
                        return columns;
                    }
                });
        for (TargetAttribute field : fields) {
            // The match is by exact label, so a field named "First Name" needs a column labelled
            // "First Name"; unmatched fields get no identity attribute.
            String column = columns.get(field.getName());
            if (null != column) {
                field.setOIMAttribute(new OIMAttribute(field.getName(), field.getType(), column, field.getType()));
            }
        }
        String formTable = columns.get(null);
        // The form table fills both of its positions in the Form.
        return new Form(formTable, stagingTable, formTable, null, null, null, fields.toArray(new TargetAttribute[fields.size()]));
    }

    @Override
    protected ResourceType getOwnerType(ResourceObject obj) {
        // Replaces the base class's null, so accounts are tied to the kind of owner the object is
        // ordered for.
        return obj.getOrderFor();
    }
}

package oracle.iam.reconciliation.impl.config;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

/**
 * Builds the reconciliation profile of an imported resource object, named after it, from the
 * reconciliation fields that the database holds for it (ORF): a target attribute per field, with
 * its type and flags, in the staging table named after the object, each in the staging column
 * named after the field (RA_ and the name's letters and digits, upper case), and no action rules.
 * The subclass makes the form: which attribute each field feeds.
 */
public abstract class AbstractPostImportHandler {

    protected ResourceType resourceType;

    /** The key fields of the last profile built, field name to staging column: the columns to index. */
    HashMap<String, String> indexList;

    public Profile getProfile(ResourceObject obj) {
        String sql = "SELECT ORF_FIELDNAME, ORF_FIELDTYPE, ORF_KEYFIELD, ORF_ENCRYPTED, ORF_REQUIRED FROM ORF"
                + " WHERE OBJ_KEY = ? ORDER BY ORF_KEY";
        List<TargetAttribute> fields = new DBAccessTemplate().executeQuery(sql, new Object[] { obj.getKey() },
                new QueryProcessor<List<TargetAttribute>>() {
                    public List<TargetAttribute> process(ResultSet rs) throws Exception {
                        List<TargetAttribute> fields = new ArrayList<TargetAttribute>();
                        while (rs.next()) {
                            String name = rs.getString("ORF_FIELDNAME");
                            Type type = Type.valueOf(rs.getString("ORF_FIELDTYPE"));
                            fields.add(new TargetAttribute(name, type, "1".equals(rs.getString("ORF_KEYFIELD")),
                                    "1".equals(rs.getString("ORF_ENCRYPTED")), "1".equals(rs.getString("ORF_REQUIRED")),
                                    new StagingField(getStagingName(name), type, null)));
                        }
                        return fields;
                    }
                });

        indexList = new HashMap<String, String>();
        for (TargetAttribute field : fields) {
            if (field.isKeyField()) {
                indexList.put(field.getName(), field.getStagingField().getName());
            }
        }
        Form form = getForm(obj, getStagingName(obj.getName()), fields);
        return new Profile(obj.getName(), resourceType, form, new ActionRules(new ActionRule[0]), getOwnerType(obj));
    }

    /** The profile's form over the staging table, of the object's fields. */
    protected abstract Form getForm(ResourceObject obj, String stagingTable, List<TargetAttribute> fields);

    /** The kind of owner of the reconciled resources: none. */
    protected ResourceType getOwnerType(ResourceObject obj) {
        return null;
    }

    /** For example "HR Users" gives RA_HRUSERS. */
    protected static String getStagingName(String name) {
        return "RA_" + name.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }
}

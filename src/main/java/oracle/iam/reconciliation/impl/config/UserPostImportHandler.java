package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;

/**
 * A trusted object's profile, of users: a field feeds the user attribute of its name (its column
 * from the entity's definition), a fixed field the attribute named after its column, the target
 * attribute then taking that name and the field's name as its reference; then the hard-coded
 * attributes, and each attribute's default value.
 */
public class UserPostImportHandler extends AbstractPostImportHandler {

    public UserPostImportHandler() {
        resourceType = ResourceType.User;
    }

    @Override
    protected Form getForm(ResourceObject obj, String stagingTable, List<TargetAttribute> fields) {
        HashMap<String, String> fixedAttribs = getFixedAttributes();
        Map<String, String> columns = Platform.getService(EntityManager.class).mapEntityAttributes(resourceType.name(), null);
        ArrayList<TargetAttribute> targetAttributes = new ArrayList<TargetAttribute>();
        for (TargetAttribute field : fields) {
            TargetAttribute ta = field;
            String oimAttribName = fixedAttribs.get(field.getName());
            if (null == oimAttribName) {
                oimAttribName = field.getName();
            } else {
                ta = new TargetAttribute(oimAttribName, field.getType(), field.isKeyField(), field.isEncrypted(),
                        field.isRequired(), field.getStagingField());
                ta.setRef(field.getName());
            }
            ta.setOIMAttribute(new OIMAttribute(oimAttribName, field.getType(), columns.get(oimAttribName), field.getType()));
            targetAttributes.add(ta);
        }
        addHardCodedAttributes(targetAttributes);
        for (TargetAttribute ta : targetAttributes) {
            ta.setDefaultValue(getDefaultVAlue(ta, ta.getOIMDescName()));
        }
        return new Form(obj.getName(), stagingTable, null, null, null, null,
                targetAttributes.toArray(new TargetAttribute[targetAttributes.size()]));
    }

    /** The fields that feed an attribute named after its column: a user's organization (by name) and manager (by login). */
    protected HashMap<String, String> getFixedAttributes() {
        HashMap<String, String> fixedAttribs = new HashMap<String, String>();
        fixedAttribs.put("Organization", "act_key");
        fixedAttribs.put("Manager Login", "usr_manager_key");
        return fixedAttribs;
    }

    /** A user's status, unless a field feeds it. */
    protected void addHardCodedAttributes(ArrayList<TargetAttribute> targetAttributes) {
        for (TargetAttribute ta : targetAttributes) {
            if ("Status".equals(ta.getOIMDescName())) {
                return;
            }
        }
        TargetAttribute status = new TargetAttribute("Status", Type.String, false, false, false,
                new StagingField(getStagingName("Status"), Type.String, null));
        status.setOIMAttribute(new OIMAttribute("Status", Type.String, "usr_status", Type.String));
        targetAttributes.add(status);
    }

    /** A reconciled user is Active unless the target says otherwise. */
    protected String getDefaultVAlue(TargetAttribute targetAttr, String oimAttribName) {
        return "Status".equals(oimAttribName) ? "Active" : null;
    }
}

/*
 * Copies a target attribute's settings and attaches a transformer instance that converts its
 * value. A transformer named in the configuration is created through Sys.getObject. When none is
 * named, a built-in transformer is chosen from the owning profile's resource type and from the
 * attribute's name or OIM descriptive name. The owning form's profile must already be set, because
 * it is read here.
 */
package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.impl.Constants;
import oracle.iam.reconciliation.impl.OrgNameToKeyTransformer;
import oracle.iam.reconciliation.impl.ParentOrgNameToKeyTransformer;
import oracle.iam.reconciliation.impl.RoleCategoryNameToKeyTransformer;
import oracle.iam.reconciliation.impl.RoleUniqueNameTransformer;
import oracle.iam.reconciliation.impl.UserManagerLoginToKeyTransformer;
import oracle.iam.reconciliation.utils.Sys;

public class ExtendedTargetAttribute extends TargetAttribute {

    private Transformer transformerInstance;

    public ExtendedTargetAttribute(ExtendedForm form, TargetAttribute ta) {
        super(ta.getName(), ta.getType(), ta.isKeyField(), ta.isEncrypted(), ta.isRequired(),
                ta.getStagingField(), ta.isMls(), ta.getDefaultValue());
        setOIMAttribute(ta.getOIMAttribute());
        setParentRef(ta.isParentRef());
        setPrimary(ta.isPrimary());
        setRef(ta.getRef());
        setTransformer(ta.getTransformer());

        String transformer = getTransformer();
        // A configured transformer takes precedence, and each fallback below runs only while
        // transformerInstance is still null.
        if (null != transformer) {
            transformerInstance = Sys.getObject(Transformer.class, transformer);
        }

        // User profiles match on the attribute's own name; for example, an attribute named
        // usr_manager_key with no configured transformer gets a UserManagerLoginToKeyTransformer.
        if(form.profile.getResourceType() == ResourceType.User) {
            if (null == transformerInstance && "usr_manager_key".equals(name)) {
                transformerInstance = new UserManagerLoginToKeyTransformer();
            }
            if (null == transformerInstance && "act_key".equals(name)) {
                transformerInstance = new OrgNameToKeyTransformer();
            }
        } else if(form.profile.getResourceType() == ResourceType.Role) {
            if (null == transformerInstance &&
                    Constants.ENTITYATTRIB_ROLE_NAME.equals(getOIMDescName())) {
                transformerInstance = new RoleUniqueNameTransformer();
            }
            if (null == transformerInstance &&
                    "Role Category Key".equals(getOIMDescName())) {
                transformerInstance = new RoleCategoryNameToKeyTransformer();
            }
        } else if(form.profile.getResourceType() == ResourceType.Organization) {
            if (null == transformerInstance &&
                    "parent_key".equals(getOIMDescName())) {
                transformerInstance = new ParentOrgNameToKeyTransformer();
            }
        }
    }

    /**
     * Returns null for resource types without a built-in choice, such as Account, unless a
     * transformer was configured.
     */
    public Transformer getTransformerInstance() {
        return transformerInstance;
    }
}

/*
 * Pushes a user modification from the identity store to the matching LDAP entry before the main
 * operation runs. isApplicable backs out under reconciliation. modifyUser builds a change map from
 * the orchestration parameters that name LDAPUser attributes and merges it over the user's current
 * attributes into an LDAPContainer. It then checks that the LDAP entry exists and calls
 * modifyEntity on LDAPUser, keyed by the user's LDAP GUID. updateUserDN records a DN back into the
 * orchestration parameters.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;

public class UserModifyLDAPPreProcessHandler
        extends UserModifyLDAPHandler
        implements PreProcessHandler, ConditionalEventHandler
{
    /**
     * Applies only when the superclass accepts the orchestration and the current context is not
     * reconciliation; a null context type counts as applicable.
     */
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration)
    {
        if (!super.isApplicable(orchestration))
            return false;

        if (ContextManager.getContextType() != null) {
            // Being processed by Recon Event handlers. Do not invoke the provisioning
            // handlers in this case.
            //
            if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)
                return false;
        }
        return true;
    }

    @Override
    public Entity modifyUser(String entityId, AbstractGenericOrchestration orchestration,
                             HashMap<String, Serializable> orchParams) throws Exception
    {
        final String METHOD_NAME = "modifyUser";

        EntityManager mgr = Platform.getService(EntityManager.class);
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        // Copy of orchParams with each ContextAware value replaced by its plain object value, so
        // reads through params see unwrapped values.
        HashMap<String, ?> params = new HashMap<String, Object>();

        if (orchParams != null)
        {
            for (String key : orchParams.keySet()) {
                Object value = orchParams.get(key);
                if (value instanceof ContextAware)
                    value = ((ContextAware)value).getObjectValue();

                ((HashMap<String, Object>)params).put(key, value);
            }
        }

        Entity ldapEntity = null;
        boolean processEnableFlag = false;
        Date startDate = null;
        Date endDate = null;

        // Walks every attribute name of the LDAPUser entity definition and keeps only those the
        // orchestration changed, building attrs as the LDAP change set; LDAP DN and LDAP GUID are
        // skipped, so they are never sent as modified values.
        EntityDefinition entity = mgr.getEntityDefinition("LDAPUser");
        Set<String> entAttrs = entity.getAttributeNames();
        Iterator <String> i = entAttrs.iterator();
        while (i.hasNext()) {
            String entAttr = i.next();

            if(entAttr.equals("LDAP DN"))
                continue;
            if(entAttr.equals("LDAP GUID"))
                continue;

            if (orchParams.containsKey(entAttr)) {
                Object value = params.get(entAttr);

                // The manager attribute carries a user key but LDAP needs a DN, so the key is
                // looked up as a User and that user's LDAP DN is stored instead. A null key clears
                // the manager; a key with no matching user adds nothing.
                if (entAttr.equals("usr_manager_key")) {
                    // Using the USR key of the manager, look up the manager's LDAP DN.
                    Set<String> retAttr = new HashSet();
                    retAttr.add("LDAP DN");
                    if (value != null) {
                        Entity userEntity = mgr.findEntity("User", value.toString(), retAttr);
                        if (userEntity != null) {
                            String managerDN = (String) userEntity.getAttribute("LDAP DN");
                            attrs.put("usr_manager_key", managerDN);
                        }
                    }
                    else {
                        attrs.put("usr_manager_key", null);
                    }
                }
                else if ((entAttr.equals("usr_locked"))||(entAttr.equals("User Status"))) {
                    // Lock state and status are not copied; the status is computed
                    // from Start Date and End Date below.
                }
                else {
                    // Either date marks that User Status must be recomputed after the loop, even
                    // when the new date value is null.
                    if (entAttr.equals("Start Date")) {
                        processEnableFlag = true;
                        startDate = (Date) value;
                    }

                    if (entAttr.equals("End Date")) {
                        processEnableFlag = true;
                        endDate = (Date) value;
                    }

                    // Special handling is required for ContextAware attributes: call the
                    // getObjectValue() method of the ContextAware interface.
                    if (value instanceof ContextAware) {
                        attrs.put(entAttr, ((ContextAware)value).getObjectValue());
                    }
                    else {
                        // LDAP payload conversions: Boolean true becomes "1" and false becomes
                        // "0", and an Integer such as 5 becomes the Long 5.
                        if (value instanceof Boolean) {
                            if ((Boolean) value == true)
                                value = "1";
                            else
                                value = "0";
                        }
                        if (value instanceof Integer) {
                            value = Long.parseLong(value.toString());
                        }
                        attrs.put(entAttr, value);
                    }
                }
            }
        }

        // Loads the user's full current attribute set so that the container built below describes
        // the whole user, not only the changed fields.
        EntityDefinition eDef = mgr.getEntityDefinition("User");
        Entity usrEntity = mgr.findEntity("User", entityId, eDef.getAttributeNames());
        HashMap<String, Object> usrAttrs = new HashMap<String, Object>();
        for (String attrName : eDef.getAttributeNames()) {
            usrAttrs.put(attrName, usrEntity.getAttribute(attrName));
        }
        // A user without an LDAP GUID has no LDAP entry to change and fails with IAM-3010059
        // naming the User Login. With a GUID but an empty change map, nothing is sent and the
        // method returns null.
        if (usrEntity.getAttribute("LDAP GUID") != null) {
            String ldapGuid = usrEntity.getAttribute("LDAP GUID").toString();
            if (!attrs.isEmpty()) {
                // usrAttrs now holds stored values overlaid by the changes; a changed attribute
                // replaces its stored value while untouched attributes keep theirs.
                usrAttrs.putAll(attrs);
                LDAPContainer container = new LDAPContainer(LDAPContainer.Type.USER, usrAttrs);

                // The container travels inside the same map that is passed to modifyEntity.
                attrs.put("container", container);

                // These keys are removed only from attrs, the map sent to modifyEntity; usrAttrs,
                // already handed to the container, still holds them.
                if (Utils.isMTFriendly()) {
                    // Remove the login name, tenant name and tenant ID
                    // from this container. These attributes are not synced into LDAP.
                    attrs.remove(UserManagerConstants.AttributeName.TENANT_NAME.getId());
                    attrs.remove(UserManagerConstants.AttributeName.TENANT_ID.getId());
                    attrs.remove(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                }

                // Compute User Status based on Start Date & End Date
                if (processEnableFlag) {
                    attrs.put("User Status", LDAPUserHandlerUtil.computeEnableFlag(startDate, endDate));
                }

                // Before an attempt to modify user to LDAP, make sure that the user
                // actually exists in LDAP.
                //
                if (LDAPUserHandlerUtil.doesUserExistInLDAP(ldapGuid) == false) {
                    // Reached only when the LDAP entry is missing: the event fails with
                    // IAM-3010053 naming the stored DN, so no modify is attempted.
                    String userDN = (String) usrEntity.getAttribute("LDAP DN");
                    throw LDAPSyncUtil.createEventFailedException(
                            METHOD_NAME, "IAM-3010053", new Object[]{userDN} );
                }

                // The entity returned by the LDAP modify becomes the method's result.
                ldapEntity = mgr.modifyEntity("LDAPUser", ldapGuid, attrs);

            }
        }
        else {
            String userID = (String) usrEntity.getAttribute("User Login");
            throw LDAPSyncUtil.createEventFailedException(
                    METHOD_NAME, "IAM-3010059", new Object[]{userID} );
        }

        return ldapEntity;
    }

    /**
     * Stores the user DN in the orchestration parameters.
     *
     * @param orch
     * @param entityId
     * @param dn
     * @return
     */
    @Override
    public EventResult updateUserDN(AbstractGenericOrchestration orch, String entityId, String dn)
    {
        // Writes into the map returned by getParameters under the key LDAP DN, replacing any
        // earlier value; the returned EventResult carries no data.
        HashMap<String, Serializable> orchParams = orch.getParameters();
        orchParams.put("LDAP DN", dn);

        return new EventResult();
    }

    /**
     * Compensation is delegated unchanged to UserModifyLDAPHandler.
     */
    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        super.compensate(processId, eventId, orchestration);
    }
}

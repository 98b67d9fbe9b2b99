package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * The scheduled task "Certification Creation Task": creates the certifications of the definition
 * named by its parameter. A user certification covers the users that its configuration selects,
 * or else the users of the organizations it selects; a role certification (type 12) covers the
 * roles that its configuration selects, or else the roles available to the organizations it
 * selects, an application certification (type 16) the selected users' (or else the selected
 * organizations' users') accounts in the selected application instances, a data-owner certification (type 32) the entitlements it selects.
 * Without a definition name, it creates the certifications of the event listeners whose rule sets
 * matched user changes: each listener's definition, for the users of its trigger data.
 */
public class CertificationCreationTask extends TaskSupport {

    private static final Logger logger = Log.LOGGER;

    @Override
    public void execute(HashMap<String, Object> parameters) throws Exception {
        String name = (String) parameters.get("Certification Definition Name");
        String creator = (String) parameters.get("certificationCreator");
        CertificationAdministrationServiceInternal admin = Platform.getService(CertificationAdministrationServiceInternal.class);
        if (name == null || name.isEmpty()) {
            createFromTriggerData(admin, creator);
            return;
        }
        CertificationDefinition definition = admin.loadCertificationDefinition(name);
        if (definition == null) {
            throw new IllegalArgumentException("No certification definition " + name);
        }
        // the run acts for the user who scheduled it (the history names that user as the actor)
        if (creator != null) {
            Platform.signIn(creator);
        }
        try {
            create(admin, definition, creator, null);
        } finally {
            if (creator != null) {
                Platform.signOut();
            }
        }
    }

    /** Each rule set's trigger data, once taken, makes its listener's certifications for the users it names. */
    private void createFromTriggerData(CertificationAdministrationServiceInternal admin, String creator) throws Exception {
        if (creator != null) {
            Platform.signIn(creator);
        }
        try {
            Exception failure = null;
            for (String ruleSet : admin.getRuleSetNamesFromTriggerData()) {
                Set<Long> users = new HashSet<Long>();
                for (EventTriggerData data : admin.getTriggerDataByRuleSetName(ruleSet)) {
                    users.add(data.getUserKey());
                }
                EventListener listener = admin.loadEventListenerByRuleSetName(ruleSet);
                CertificationDefinition definition = listener == null || !listener.isActive() ? null
                        : admin.loadCertificationDefinition(listener.getCertificationDefinitionName());
                if (definition == null) {
                    logger.warning("Rule set " + ruleSet + ": no active listener with a certification definition, users " + users);
                    admin.deleteTriggerDataByRuleSetName(ruleSet);
                    continue;
                }
                try {
                    create(admin, definition, creator, users);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Rule set " + ruleSet + ": certifications not created, users " + users, e);
                    failure = e;
                    continue;
                }
                admin.deleteTriggerDataByRuleSetName(ruleSet);
            }
            if (failure != null) {
                throw failure;
            }
        } finally {
            if (creator != null) {
                Platform.signOut();
            }
        }
    }

    /** The definition's certifications, of the users of the filter alone when there is one. */
    private void create(CertificationAdministrationServiceInternal admin, CertificationDefinition definition, String creator,
            Set<Long> users) throws Exception {
        String name = definition.getCertificationName();
        CertificationCreationContext context = new CertificationCreationContext();
        context.setCertificationCreationTask(this);
        IDCConfiguration config = definition.getConfiguration() == null ? new IDCConfiguration() : definition.getConfiguration();
        Integer type = definition.getCertificationType();
        List<Long> created;
        switch (type == null ? 0 : type) {
        case 12:
            created = isEmpty(config.getSelectedRoleIds())
                    ? admin.createRoleCertificationsByOrganizations(definition, config.getSelectedOrganizationIds(), users, creator, context)
                    : admin.createRoleCertificationsBySelectedRoles(definition, config.getSelectedRoleIds(), users, creator, context);
            break;
        case 16:
            created = isEmpty(config.getSelectedUserIds())
                    ? admin.createApplicationCertificationsByBusinessUnits(definition, config.getSelectedOrganizationIds(),
                            config.getSelectedAppInstanceIds(), creator, users, context)
                    : admin.createApplicationCertificationsBySelectedUsers(definition, only(config.getSelectedUserIds(), users),
                            config.getSelectedAppInstanceIds(), creator, context);
            break;
        case 32:
            List<IDCEndPointAttributeValue> values = new ArrayList<IDCEndPointAttributeValue>();
            for (Long id : config.getSelectedEntitlementIds()) {
                IDCEndPointAttributeValue value = new IDCEndPointAttributeValue();
                value.setIamAttributeValueId(id);
                values.add(value);
            }
            created = admin.createDataOwnerCertifications(definition, values, creator, users, context);
            break;
        case 3:
            if (isEmpty(config.getSelectedUserIds())) {
                created = admin.createUserCertificationsByBusinessUnits(definition, config.getSelectedOrganizationIds(), creator, users, context);
                break;
            }
            UserManager userManager = Platform.getService(UserManager.class);
            List<User> userList = new ArrayList<User>();
            for (Long id : only(config.getSelectedUserIds(), users)) {
                userList.add(userManager.getDetails(String.valueOf(id), null, false));
            }
            created = admin.createUserCertificationsBySelectedUsers(definition, userList, creator, context);
            break;
        default:
            throw new UnsupportedOperationException("Certification type " + type + " of " + name);
        }
        for (String message : context.getMessages()) {
            logger.log(Level.WARNING, message);
        }
        logger.info("Certification definition " + name + ": certifications " + created);
    }

    private static boolean isEmpty(List<Long> ids) {
        return ids == null || ids.isEmpty();
    }

    private static List<Long> only(List<Long> ids, Set<Long> users) {
        if (ids == null || users == null) {
            return ids;
        }
        List<Long> kept = new ArrayList<Long>(ids);
        kept.retainAll(users);
        return kept;
    }
}

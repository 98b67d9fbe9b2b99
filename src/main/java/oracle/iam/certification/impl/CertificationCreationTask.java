package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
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
 * selects, an application certification (type 16) the selected users' accounts in the selected
 * application instances, a data-owner certification (type 32) the entitlements it selects.
 */
public class CertificationCreationTask extends TaskSupport {

    private static final Logger logger = __.LOGGER;

    @Override
    public void execute(HashMap<String, Object> parameters) throws Exception {
        String name = (String) parameters.get("Certification Definition Name");
        String creator = (String) parameters.get("certificationCreator");
        CertificationAdministrationServiceInternal admin = Platform.getService(CertificationAdministrationServiceInternal.class);
        CertificationDefinition definition = admin.loadCertificationDefinition(name);
        if (definition == null) {
            throw new IllegalArgumentException("No certification definition " + name);
        }
        Integer type = definition.getCertificationType();
        if (!Integer.valueOf(3).equals(type) && !Integer.valueOf(12).equals(type) && !Integer.valueOf(16).equals(type)
                && !Integer.valueOf(32).equals(type)) {
            throw new UnsupportedOperationException("Certification type " + definition.getCertificationType() + " of " + name);
        }
        // the run acts for the user who scheduled it (the history names that user as the actor)
        if (creator != null) {
            Platform.signIn(creator);
        }
        try {
            create(admin, definition, creator);
        } finally {
            if (creator != null) {
                Platform.signOut();
            }
        }
    }

    private void create(CertificationAdministrationServiceInternal admin, CertificationDefinition definition, String creator) throws Exception {
        String name = definition.getCertificationName();
        CertificationCreationContext context = new CertificationCreationContext();
        context.setCertificationCreationTask(this);
        IDCConfiguration config = definition.getConfiguration() == null ? new IDCConfiguration() : definition.getConfiguration();
        List<Long> created;
        if (Integer.valueOf(12).equals(definition.getCertificationType())
                && (config.getSelectedRoleIds() == null || config.getSelectedRoleIds().isEmpty())) {
            created = admin.createRoleCertificationsByOrganizations(definition, config.getSelectedOrganizationIds(), null, creator, context);
        } else if (Integer.valueOf(12).equals(definition.getCertificationType())) {
            created = admin.createRoleCertificationsBySelectedRoles(definition, config.getSelectedRoleIds(), null, creator, context);
        } else if (Integer.valueOf(16).equals(definition.getCertificationType())) {
            created = admin.createApplicationCertificationsBySelectedUsers(definition, config.getSelectedUserIds(), config.getSelectedAppInstanceIds(), creator, context);
        } else if (Integer.valueOf(32).equals(definition.getCertificationType())) {
            List<IDCEndPointAttributeValue> values = new ArrayList<IDCEndPointAttributeValue>();
            for (Long id : config.getSelectedEntitlementIds()) {
                IDCEndPointAttributeValue value = new IDCEndPointAttributeValue();
                value.setIamAttributeValueId(id);
                values.add(value);
            }
            created = admin.createDataOwnerCertifications(definition, values, creator, null, context);
        } else if (config.getSelectedUserIds() != null && !config.getSelectedUserIds().isEmpty()) {
            UserManager users = Platform.getService(UserManager.class);
            List<User> userList = new ArrayList<User>();
            for (Long id : config.getSelectedUserIds()) {
                userList.add(users.getDetails(String.valueOf(id), null, false));
            }
            created = admin.createUserCertificationsBySelectedUsers(definition, userList, creator, context);
        } else {
            created = admin.createUserCertificationsByBusinessUnits(definition, config.getSelectedOrganizationIds(), creator, null, context);
        }
        for (String message : context.getMessages()) {
            logger.log(Level.WARNING, message);
        }
        logger.info("Certification definition " + name + ": certifications " + created);
    }
}

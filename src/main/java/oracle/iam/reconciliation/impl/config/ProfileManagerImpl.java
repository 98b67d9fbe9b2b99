/*
 * Manages reconciliation profiles on top of the core manager and listens for MDS changes to
 * profile documents. It keeps validated ExtendedProfile copies in a shared cache keyed by profile
 * name. Create and update events re-run configure, which caches active profiles, evicts inactive
 * ones flagged for configuration, and records the staging tables of active flagged ones in
 * RECON_TABLES in a separate transaction. Delete events evict the cached entry. Lookups try the
 * cache first, then fall back to the core manager, wrapping and caching the result.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.exception.ConfigException;
import oracle.iam.reconciliation.resources.LRB;
import oracle.iam.reconciliation.utils.Sys;
import oracle.mds.change.ChangeType;
import oracle.mds.change.MOChange;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataObject;
import oracle.mds.exception.MDSException;
import oracle.mds.naming.MOName;
import oracle.mds.notifications.MOChangeEvent;
import oracle.mds.notifications.MOChangeListener;
import oracle.mds.notifications.NotificationManager;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

public class ProfileManagerImpl extends CoreProfileManagerImpl implements MOChangeListener {

    /**
     * Maps each resource type to its validator; types without an entry are cached without
     * validation.
     */
    private HashMap<ResourceType, ProfileValidator> validatorMap =
        new HashMap<ResourceType, ProfileValidator>();

    public ProfileManagerImpl(MDSInstance mds) {
        super(mds);

        validatorMap.put(ResourceType.Account, new AccountProfileValidator());
        validatorMap.put(ResourceType.Organization, new OrgProfileValidator());
        validatorMap.put(ResourceType.Role, new RoleProfileValidator());
        validatorMap.put(ResourceType.RoleRole, new HierarchyProfileValidator());
        validatorMap.put(ResourceType.RoleUser, new MembershipProfileValidator());
        validatorMap.put(ResourceType.User, new UserProfileValidator());

        // A failure to register the listener is only logged, so construction still succeeds.
        try {
            NotificationManager mgr = NotificationManager.get(mds);
            mgr.registerListener("/", "http://www.oracle.com/oracle/iam/reconciliation/config",
                    "profile", this);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "IAM-5012126", e);
        }
    }

    private void loadPreSeededProfiles() {
    }

    // Called by MDS when a profile document is created, updated or deleted.
    public void metadataObjectChanged(MOChangeEvent event, MDSInstance mdsInstance)
            throws MDSException {

        MOChange change = event.getMOChange();
        MOReference mref = change.getMOReference();
        MOName moName = mref.getMOName();
        ChangeType changeType = change.getChangeType();

        LOGGER.log(Level.INFO, "IAM-5010000", "Operation " + changeType + " on MetadataObject " + moName);

        String profilePath = moName.getAbsoluteName();

        // The session is released in the finally block, so it is returned even when reading or
        // parsing the document fails.
        MDSSession sess = getMDSSession(mdsInstance);
        Profile profile;
        try {
            MetadataObject mobj = sess.getMetadataObject(mref);
            profile = readProfileFromXML(mobj.getDocument());
        } finally {
            sess.release();
        }

        // For a delete, the profile parsed above supplies the name used for eviction.
        if (ChangeType.CREATE == changeType || ChangeType.UPDATE == changeType) {
            configure(profile);
        } else if (ChangeType.DELETE == changeType) {
            removeFromCache(profile.getName());
        }
    }

    @Override
    public void configure(Profile profile) {
        // The flag is captured before super.configure runs, so the checks below use the value the
        // caller passed in.
        boolean shouldConfigure = profile.shouldConfigure();
        super.configure(profile);
        // Active profiles are always cached. Table registration also needs shouldConfigure, and an
        // inactive profile is evicted only when shouldConfigure is set.
        if (profile.isActive()) {
            putInCache(profile);
        }
        if (!profile.isActive() && shouldConfigure) {
            removeFromCache(profile.getName());
        }
        if (profile.isActive() && shouldConfigure) {
            updateReconTables(profile);
        }
    }

    private void updateReconTables(Profile profile) {
        Form form = profile.getForm();
        // Collects the root staging table, its MLS table if one exists, and each direct child
        // form's staging table; grandchild forms are not visited.
        final List<String> tableNames = new ArrayList<String>(Arrays.asList(form.getStagingTableName()));
        if (null != form.getMlsStagingTable()) {
            tableNames.add(form.getMlsStagingTable());
        }

        if (null != form.getForm()) {
            for (Form f : form.getForm()) {
                tableNames.add(f.getStagingTableName());
            }
        }

        OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
        // REQUIRES_NEW runs the inserts in their own transaction, separate from any transaction
        // the caller holds.
        txMgr.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
        txMgr.execute(new OIMTransactionCallbackWithoutResult() {
            public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
                try {
                    for (String tableName : tableNames) {
                        HashMap<String, Object> reconData = new HashMap<String, Object>();
                        reconData.put("RECON_TABLE_NAME", tableName);
                        String desc = profile.getName();
                        // Descriptions longer than 256 characters are cut to their first 256.
                        if (desc.length() > 256) {
                            desc = desc.substring(0, 256);
                        }
                        reconData.put("RECON_TABLE_DESC", desc);
                        // A single clock reading supplies both the timestamp and the version of
                        // each row.
                        Long version = System.currentTimeMillis();
                        reconData.put("RECON_TABLE_TIMESTAMP", new Date(version));
                        reconData.put("RECON_TABLE_VERSION", (version));
                        EntityManager em = (EntityManager) Platform
                                .getService(EntityManager.class);
                        em.createEntity("RECON_TABLES", reconData);
                    }
                } catch (Exception e) {
                    // Any failure rolls back every row of this call and is only logged, so
                    // configure does not see the error.
                    txStatus.setRollbackOnly();
                    LOGGER.log(Level.INFO, "IAM-5010000", e);
                }
            }
        });
    }

    @Override
    public void remove(Profile p) {
        super.remove(p);
    }

    @Override
    public Profile getProfile(String profileName) {
        // Null, empty and blank names are rejected before the cache is consulted.
        if (null == profileName || "".equals(profileName.trim())) {
            throw new ConfigException(LRB.DEFAULT.getString("IAM-5012200", new Object[]{profileName}));
        }

        Profile profile = getProfileFromCache(profileName);
        if (null != profile) {
            return profile;
        }

        // On a cache miss, the core manager loads the profile; it is then wrapped if needed,
        // validated and cached by putInCache.
        profile = super.getProfile(profileName);

        if (!(profile instanceof ExtendedProfile)) {
            profile = new ExtendedProfile(profile);
        }
        putInCache(profile);

        return profile;
    }

    private void removeFromCache(String profileName) {
        String basePath = getMdsBasePath();

        if (profileName.startsWith(basePath)) {
            profileName.substring(basePath.length()-1);
        }

        String cacheProfileKey = getCacheProfileKey(profileName);
        Sys.removeFromCache(cacheProfileKey);
    }

    private void putInCache(Profile profile) {
        // Validation runs on the profile as passed, before any wrapping, and the object stored in
        // the cache is always an ExtendedProfile.
        validateProfile(profile);

        if (!(profile instanceof ExtendedProfile)) {
            profile = new ExtendedProfile(profile);
        }

        String cacheProfileKey = getCacheProfileKey(profile.getName());
        Sys.putInCache(cacheProfileKey, profile);
    }

    private Profile getProfileFromCache(String profileName) {
        String cacheProfileKey = getCacheProfileKey(profileName);
        return (Profile) Sys.getFromCache(cacheProfileKey);
    }

    private String getCacheProfileKey(String profileName) {
        // Produces keys such as ProfileCacheGroup:Employees, shared by put, get and remove.
        return "ProfileCacheGroup:" + profileName;
    }

    private void validateProfile(Profile profile) {
        ResourceType resType = profile.getResourceType();
        if (null == validatorMap) {
            return;
        }
        ProfileValidator profileValidator = validatorMap.get(resType);
        // Resource types without a validator are accepted unchecked.
        if (null == profileValidator) {
            return;
        }
        profileValidator.validate(profile);
    }
}

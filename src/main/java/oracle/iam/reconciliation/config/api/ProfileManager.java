package oracle.iam.reconciliation.config.api;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.mds.core.MDSSession;

/**
 * The reconciliation profiles, documents of the metadata store: read by name, configured (saved),
 * also within an open metadata-store session, and removed.
 */
public interface ProfileManager {

    Profile getProfile(String profileName);

    void configure(Profile profile);

    void configure(MDSSession session, Profile profile);

    void remove(Profile profile);
}

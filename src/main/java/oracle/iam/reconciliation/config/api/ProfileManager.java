package oracle.iam.reconciliation.config.api;

import oracle.iam.reconciliation.config.vo.Profile;
import oracle.mds.core.MDSSession;

/**
 * The reconciliation profiles: read by name, and changed within a metadata-store session.
 */
public interface ProfileManager {

    Profile getProfile(String profileName);

    void configure(MDSSession session, Profile profile);
}

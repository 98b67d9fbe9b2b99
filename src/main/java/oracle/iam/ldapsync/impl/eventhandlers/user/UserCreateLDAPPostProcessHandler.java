/*
 * Builds the directory entry for a newly created user and links it back to that user. createUser
 * copies the orchestration parameters that the LDAPUser definition names into a new LDAPUser
 * entity, converting the password and the manager on the way. updateUserGUIDandDN writes a GUID
 * and DN onto the User entity.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/*
 * Creates the new user's entry in the directory, with the user's attributes that the directory's
 * users have (the manager as the manager's name there), and keeps its GUID and name on the user.
 */
public class UserCreateLDAPPostProcessHandler extends UserCreateLDAPHandler
        implements PostProcessHandler, ConditionalEventHandler {

    @Override
    public Entity createUser(String entityId, AbstractGenericOrchestration orchestration,
                             HashMap<String, Serializable> orchParams) throws Exception {
        // Only attribute names in the LDAPUser definition are copied, so any other parameter never
        // reaches the directory.
        EntityManager mgr = Platform.getService(EntityManager.class);
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        for (String name : mgr.getEntityDefinition("LDAPUser").getAttributeNames()) {
            Object value = orchParams.get(name);
            if (value instanceof ContextAware) {
                value = ((ContextAware) value).getObjectValue();
            }
            // Unset values are skipped, and the directory's own GUID and DN are never sent, so the
            // parameters cannot preset them.
            if (value == null || name.equals("LDAP DN") || name.equals("LDAP GUID")) {
                continue;
            }
            if (name.equals("usr_password")) {
                // The password is passed through CryptoUtil.getDecryptedPassword, and its result
                // goes to the directory as a string.
                value = String.valueOf(CryptoUtil.getDecryptedPassword(value.toString(), null));
            } else if (name.equals("usr_manager_key")) {
                // The manager goes to the directory as the manager's LDAP DN, not as the key. A
                // manager without one puts null, since the null check ran before this lookup.
                Set<String> dn = new HashSet<String>(Set.of("LDAP DN"));
                value = mgr.findEntity("User", value.toString(), dn).getAttribute("LDAP DN");
            }
            attrs.put(name, value);
        }
        // This is set after the loop, so the fixed value "1" replaces any User Status that the
        // parameters held.
        attrs.put("User Status", "1");
        // The container is built from attrs after the copy, so it sees the converted values, such
        // as the manager's DN.
        attrs.put("container", new LDAPContainer(LDAPContainer.Type.USER, attrs));
        return mgr.createEntity("LDAPUser", attrs);
    }

    @Override
    public EventResult updateUserGUIDandDN(AbstractGenericOrchestration orchestration, String entityId, String guid,
                                           String DN) {
        HashMap<String, Object> ldap = new HashMap<String, Object>();
        ldap.put("LDAP GUID", guid);
        ldap.put("LDAP DN", DN);
        // Only these two attributes are written onto the User. A null guid or DN is passed as
        // given.
        Platform.getService(EntityManager.class).modifyEntity("User", entityId, ldap);
        return new EventResult();
    }
}

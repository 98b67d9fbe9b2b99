package oracle.iam.ldapsync.impl;

import java.util.HashMap;

import oracle.iam.ldapsync.LDAPContainerMapper;
import oracle.iam.ldapsync.impl.util.Constants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

/**
 * The container mapper that runs when none is configured: every role goes to the container that
 * the directory's role entity definition (LDAPRole) names.
 */
public class DefaultLDAPContainerMapper implements LDAPContainerMapper {

    public String getRoleContainerDN(HashMap<String, Object> roleAttributes) throws Exception {
        return Platform.getService(EntityManager.class).getEntityMetadata(Constants.LDAP_ROLE_ENTITY_NAME)
            .getProviderParameters().get(Constants.ENTITY_CONTAINER).get(0);
    }
}

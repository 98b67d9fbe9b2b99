/*
 * Checks that the configuration service answers the User entity's attribute definitions with the
 * properties the server reads from its metadata, and that asking for an unknown attribute name
 * fails with a coded exception. The server is started once for the whole class under the "cfg"
 * fixture and stopped after the last test, so both tests share one running service looked up
 * through Platform.
 */
package oracle.iam.configservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The User attribute definitions as the configuration service reads them from metadata/User.xml. */
class UserAttributeDefinitionsTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("cfg");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void userDefinitionsCarryTheirProperties() {
        ConfigManagerInternal config = Platform.getService(ConfigManagerInternal.class);
        // The map is keyed by attribute name, and the lookups below use both display names such as
        // User Login and backend-style names such as act_key.
        Map<String, AttributeDefinition> attrs = config.getAttributes(Constants.Entity.USER);

        AttributeDefinition login = attrs.get("User Login");
        assertTrue(login.isRequired());
        assertEquals("usr_login", login.getBackendName());
        assertEquals(Integer.valueOf(256), login.getMaxSize());
        assertTrue(login.isUserSearchable());
        // A single combined check that fails if any one of the three flags is set.
        assertFalse(login.isMultiValued() || login.isMLS() || login.isCustomAttribute());
        assertEquals("Active", attrs.get("Status").getDefaultValue());
        assertTrue(attrs.get("act_key").isRequired());
        assertFalse(attrs.get("First Name").isRequired());
        assertEquals("CLEAR", attrs.get("Email").getEncryption());

        // The single-attribute lookup is expected to resolve the backend-style name usr_password,
        // not only a display name.
        AttributeDefinition password = config.getAttribute(Constants.Entity.USER, "usr_password");
        assertEquals("ENCRYPT", password.getEncryption());
        assertEquals("SECRET", password.getDisplayType());
    }

    @Test
    void anUnknownAttributeFails() {
        ConfigManagerInternal config = Platform.getService(ConfigManagerInternal.class);
        // The lambda defers the call, so assertThrows can catch the exception and hand it back for
        // the error-code check below.
        NoSuchAttributeException e = assertThrows(NoSuchAttributeException.class,
                () -> config.getAttribute(Constants.Entity.USER, "no such"));
        assertEquals("IAM-3020003", e.getErrorCode());
    }
}

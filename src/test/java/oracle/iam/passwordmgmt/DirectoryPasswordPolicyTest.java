/*
 * Starts the server with dataProviderMode set to DIRECTORY and creates the policy Staff at
 * priority 3. It then tries Contractors at the same priority and checks that creation is refused
 * with its error code and leaves no Contractors policy behind.
 */
package oracle.iam.passwordmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.exception.PasswordPriorityNotUniqueException;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With the directory the users' store (DIRECTORY), a password policy keeps its priority, which no other policy may share. */
class DirectoryPasswordPolicyTest {

    @BeforeAll
    static void start() throws Exception {
        // The setting is handed to ServerFixture.start, so it has to be in place before the server
        // starts.
        Properties settings = new Properties();
        settings.setProperty("dataProviderMode", "DIRECTORY");
        ServerFixture.start("directorypasswords", settings);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static PasswordPolicyInfo policy(String name, int priority) {
        PasswordPolicyInfo info = new PasswordPolicyInfo();
        info.setName(name);
        info.setMinLength(6);
        info.setMaxLength(10);
        info.setPriority(priority);
        return info;
    }

    @Test
    void samePriorityRefused() {
        PasswordMgmtService service = Platform.getService(PasswordMgmtService.class);
        service.create(policy("Staff", 3));
        // The priority reads back as it was given.
        assertEquals(3, service.getDetails("Staff").getPriority());
        PasswordPriorityNotUniqueException shared = assertThrows(PasswordPriorityNotUniqueException.class,
                () -> service.create(policy("Contractors", 3)));
        assertEquals("IAM-3053035", shared.getErrorCode());
        // getDetails gives null for an unknown name, so the refused policy was not stored.
        assertNull(service.getDetails("Contractors"));
    }
}

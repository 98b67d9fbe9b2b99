/*
 * Starts a server named "create" and runs CREATE orchestrations on the User entity through the
 * kernel. It checks the stored USR columns with ServerFixture.usr and the number of USR rows.
 * create is package-visible, and ModifyUserTest reuses it to make its user. A successful create
 * reports COMPLETED with the new user key as its result. A refused create throws
 * ValidationFailedException from orchestrate, with a UserManagerException as its cause.
 */
package oracle.iam.identity.usermgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The CREATE operation on users, run by the kernel through the registered handlers. */
class CreateUserTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("create");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    static OrchestrationResult create(Map<String, Serializable> attrs) {
        Orchestration orch = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        // Map.of results are immutable; the copy gives the orchestration a modifiable HashMap of
        // its own.
        orch.setParameter(new HashMap<String, Serializable>(attrs));
        return Platform.getService(OrchestrationEngine.class).orchestrate(orch);
    }

    private static long users() throws Exception {
        try (Connection c = Platform.getOperationalDS().getConnection();
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM USR")) {
            // COUNT(*) always yields exactly one row, so the result of next() is not checked.
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void createsUsersWithTheirAttributesAndEncryptedPasswords() throws Exception {
        OrchestrationResult first = create(Map.of("User Login", "JDOE", "First Name", "John", "Last Name", "Doe",
            "Email", "jdoe@example.com", "act_key", 1L, "usr_password", "Secret12"));
        OrchestrationResult second = create(Map.of("User Login", "RROE", "Last Name", "Roe", "act_key", 1L));
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, first.getProcessStatus());
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, second.getProcessStatus());
        Map<String, Object> row = ServerFixture.usr((String) first.getResult());
        assertEquals("JDOE John Doe jdoe@example.com Active", row.get("USR_LOGIN") + " " + row.get("USR_FIRST_NAME")
            + " " + row.get("USR_LAST_NAME") + " " + row.get("USR_EMAIL") + " " + row.get("USR_STATUS"));
        // The stored password must equal encrypting the given value with key name "DBSecretKey"
        // and UTF-8; this holds only because the same input gives the same output.
        assertEquals(CryptoUtil.encrypt("Secret12", "DBSecretKey", "UTF-8"), row.get("USR_PASSWORD"));
        Map<String, Object> generated = ServerFixture.usr((String) second.getResult());
        // The second user was given no password, so USR_PWD_GENERATED is "1" and the stored value
        // still decrypts to a non-null password.
        assertEquals("RROE 1", generated.get("USR_LOGIN") + " " + generated.get("USR_PWD_GENERATED"));
        assertNotNull(CryptoUtil.decrypt((String) generated.get("USR_PASSWORD"), "DBSecretKey", "UTF-8"));
        assertNotEquals(first.getResult(), second.getResult());
    }

    @Test
    void rejectsAMissingRequiredAttributeAndATakenLogin() throws Exception {
        // TAKEN is created first so that the second create with the same login collides; its own
        // result is not checked.
        create(Map.of("User Login", "TAKEN", "Last Name", "First", "act_key", 1L));
        long before = users();
        ValidationFailedException missing = assertThrows(ValidationFailedException.class,
            () -> create(Map.of("User Login", "NOLAST", "act_key", 1L)));
        // Both refusals share the outer code IAM-3050027; the cause's code tells them apart, with
        // IAM-3050024 for the missing last name and IAM-3050007 for the taken login.
        assertEquals("IAM-3050027", missing.getErrorCode());
        assertEquals("IAM-3050024", ((UserManagerException) missing.getCause()).getErrorCode());
        ValidationFailedException taken = assertThrows(ValidationFailedException.class,
            () -> create(Map.of("User Login", "TAKEN", "Last Name", "Second", "act_key", 1L)));
        assertEquals("IAM-3050027", taken.getErrorCode());
        assertEquals("IAM-3050007", ((UserManagerException) taken.getCause()).getErrorCode());
        // Neither refused create added a row.
        assertEquals(before, users());
    }
}

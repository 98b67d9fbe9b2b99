/*
 * Starts a server named "rolerefusals" and checks each refusal two ways: by its error code, and by
 * the database rows staying as they were. The policy that blocks the delete is written with plain
 * JDBC on the operational data source, so the role handler sees only the POL and POG rows.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The role handlers' refusals: a duplicate role name, a grant to a user who is not there, the delete of a role that a policy uses. */
class RoleValidationFailuresTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolerefusals");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void refusesADuplicateNameAndAGrantToNobody() throws Exception {
        String role = RoleFixture.createRole("Porters");
        // A second create with the same name must throw, carrying code IAM-3056132.
        RoleCreateException duplicate = assertThrows(RoleCreateException.class, () -> RoleFixture.createRole("Porters"));
        assertEquals("IAM-3056132", duplicate.getErrorCode());
        // Exactly one UGP row with the name shows that the refused create wrote nothing.
        assertEquals(List.of("1"), RoleFixture.rows("SELECT COUNT(*) FROM UGP WHERE UGP_NAME = 'Porters'"));

        ValidationFailedException nobody = assertThrows(ValidationFailedException.class,
            () -> RoleFixture.roles().grantRole(role, new HashSet<String>(Set.of("987654"))));
        assertEquals("IAM-3056165", nobody.getErrorCode());
        // No USG row for the role means the whole grant was refused, not just the unknown user's
        // part.
        assertEquals(List.of(), RoleFixture.rows("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", role));
    }

    @Test
    void refusesToDeleteARoleThatAPolicyIsAssignedTo() throws Exception {
        String role = RoleFixture.createRole("Stewards");
        try (Connection conn = Platform.getOperationalDS().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (7, 'Steward accounts', 1)");
            // The role key is a String spliced into the SQL unquoted, so it must be numeric text;
            // POG links policy 7 to the role.
            st.executeUpdate("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (7, " + role + ")");
        }
        RoleDeleteException refused = assertThrows(RoleDeleteException.class, () -> RoleFixture.roles().delete(role));
        // The code is checked inside the message rather than through getErrorCode; String.valueOf
        // turns a null message into "null" so the assertion fails instead of throwing.
        assertTrue(String.valueOf(refused.getMessage()).contains("IAM-3056126"), refused.getMessage());
        // The role row is still there after the refused delete.
        assertEquals(List.of("1"), RoleFixture.rows("SELECT COUNT(*) FROM UGP WHERE UGP_KEY = ?", role));
    }
}

/*
 * Grants one user to each of two roles and makes Staff the parent of Nurses. It then compares
 * members and memberships read directly with those read including parent roles, using keys() to
 * reduce each answer to sorted entity ids. Other classes in this package reuse keys() for the same
 * purpose.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A role's direct, indirect and unassigned members, and a user's memberships. */
class RoleMembersTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolemembers");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Collects the entity ids of Users and Roles into a sorted set. An element of any other type
     * throws ClassCastException, and repeated ids count once.
     */
    static Set<String> keys(List<?> identities) {
        Set<String> keys = new TreeSet<String>();
        for (Object identity : identities) {
            keys.add(identity instanceof User ? ((User) identity).getEntityId() : ((Role) identity).getEntityId());
        }
        return keys;
    }

    @Test
    void readsMembersAndMemberships() throws Exception {
        String staff = RoleFixture.createRole("Staff");
        String nurses = RoleFixture.createRole("Nurses");
        String eve = RoleFixture.createUser("EVE");
        String ida = RoleFixture.createUser("IDA");
        RoleFixture.roles().grantRole(staff, new HashSet<String>(Set.of(eve)));
        RoleFixture.roles().grantRole(nurses, new HashSet<String>(Set.of(ida)));
        // Staff becomes the parent of Nurses, so Nurses' members are indirect members of Staff.
        RoleFixture.roles().addRoleRelationship(staff, nurses);

        assertEquals(Set.of(eve), keys(RoleFixture.roles().getRoleMembers(staff, false)));
        // Passing true adds ida, who is a member through Nurses.
        assertEquals(Set.of(eve, ida), keys(RoleFixture.roles().getRoleMembers(staff, true)));
        // The expected unassigned members are the key "1" and ida, who holds Staff only through
        // Nurses; eve, granted Staff directly, is not among them.
        assertEquals(Set.of("1", ida), keys(RoleFixture.roles().getUnassignedRoleMembers(staff)));
        assertEquals(Set.of(nurses), keys(RoleFixture.roles().getUserMemberships(ida, false)));
        // With true, ida's memberships include Staff, the parent of her Nurses role.
        assertEquals(Set.of(staff, nurses), keys(RoleFixture.roles().getUserMemberships(ida, true)));
    }
}

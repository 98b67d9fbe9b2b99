/*
 * Creates roles on one shared server and reads them back three ways: getDetails by key, getDetails
 * by an attribute name and value, and search with a criterion. Each call is given the set of
 * attribute names to return. Search results are collected into a TreeSet where order does not
 * matter. They are collected into a list where the default ascending order by name is itself under
 * test. A search on an attribute that does not exist must throw RoleSearchException rather than
 * return nothing.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Roles looked up by key and by name, and searched by a criterion; a failed search throws. */
class LookupAndSearchRolesTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolesearch");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void looksUpByKeyAndNameAndSearchesTwoMatches() throws Exception {
        String clerks = RoleFixture.createRole("Clerks");
        String cashiers = RoleFixture.createRole("Cashiers");
        RoleFixture.createRole("Drivers");
        // The attributes each lookup and search returns, as the names set is passed to them.
        Set<String> names = new HashSet<String>(Set.of(RoleManagerConstants.ROLE_NAME, RoleManagerConstants.ROLE_KEY));

        // Looks up by key and reads the name from the returned Role.
        assertEquals("Clerks", RoleFixture.roles().getDetails(clerks, names).getAttribute(RoleManagerConstants.ROLE_NAME));
        // Looks up by the name attribute and value, and expects the key of the role created as
        // Cashiers.
        assertEquals(cashiers, RoleFixture.roles().getDetails(RoleManagerConstants.ROLE_NAME, "Cashiers", names).getEntityId());

        // A TreeSet, because this test checks only which roles match, not in what order.
        Set<String> found = new TreeSet<String>();
        // BEGINS_WITH "C*" matches Cashiers and Clerks but not Drivers. The other test's "Team"
        // roles do not match either.
        for (Role role : RoleFixture.roles().search(new SearchCriteria(RoleManagerConstants.ROLE_NAME, "C*",
                SearchCriteria.Operator.BEGINS_WITH), names, null)) {
            found.add((String) role.getAttribute(RoleManagerConstants.ROLE_NAME));
        }
        assertEquals(Set.of("Cashiers", "Clerks"), found);
    }

    @Test
    void searchesInAscendingOrderOfNameByDefault() throws Exception {
        // Team B is created before Team A, so an ascending result cannot come from creation order.
        RoleFixture.createRole("Team B");
        RoleFixture.createRole("Team A");
        // A list keeps the order the search returns.
        List<Object> found = new ArrayList<Object>();
        for (Role role : RoleFixture.roles().search(new SearchCriteria(RoleManagerConstants.ROLE_NAME, "Team*",
                SearchCriteria.Operator.BEGINS_WITH), new HashSet<String>(Set.of(RoleManagerConstants.ROLE_NAME)), null)) {
            found.add(role.getAttribute(RoleManagerConstants.ROLE_NAME));
        }
        assertEquals(List.of("Team A", "Team B"), found);
        // a search that fails is no search without matches
        assertThrows(RoleSearchException.class, () -> RoleFixture.roles().search(new SearchCriteria("No Such Attribute", "Team A",
                SearchCriteria.Operator.EQUAL), null, null));
    }
}

/*
 * Builds a small tree, Labs with two children and one user in Chemistry, and checks the manager's
 * read calls on it. These are search by parent key, details by key and by name, children, members,
 * memberships and the HOME relation type. A second test reads sorted members one page at a time.
 * keys and attrs are helpers also used by the other test classes. keys collects entity ids into a
 * sorted set, so results compare regardless of order or duplicates.
 */
package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Organizations searched and read, their members, children and a user's memberships. */
class OrganizationQueriesTest {

    /**
     * The attribute id of the organization name, used both to request the attribute and to read it
     * back.
     */
    static final String NAME = OrganizationManagerConstants.AttributeName.ORG_NAME.getId();

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("orgquery");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    static Set<String> attrs(String name) {
        // Returns a mutable copy, since Set.of alone gives an immutable set.
        return new HashSet<String>(Set.of(name));
    }

    static Set<String> keys(List<? extends Identity> identities) {
        // A TreeSet sorts the ids as strings and collapses duplicates, so the result equals a
        // Set.of of the same keys.
        Set<String> keys = new TreeSet<String>();
        for (Identity i : identities) {
            keys.add(i.getEntityId());
        }
        return keys;
    }

    @Test
    void readsOrganizationsAndTheirMembers() throws Exception {
        String labs = OrgFixture.createOrg("Labs", null);
        String chem = OrgFixture.createOrg("Chemistry", Long.valueOf(labs));
        String phys = OrgFixture.createOrg("Physics", Long.valueOf(labs));
        String ann = ServerFixture.createUser("ANN", "Ames", Long.parseLong(chem));

        assertEquals(Set.of(chem, phys), keys(OrgFixture.orgs().search(
            new SearchCriteria(OrganizationManagerConstants.PARENT_ORG_KEY, labs, SearchCriteria.Operator.EQUAL), attrs(NAME), null)));
        // With false the first argument is taken as a key, and with true on the next line as a
        // name: "Physics" resolves to phys.
        assertEquals("Chemistry", OrgFixture.orgs().getDetails(chem, attrs(NAME), false).getAttribute(NAME));
        assertEquals(phys, OrgFixture.orgs().getDetails("Physics", attrs(NAME), true).getEntityId());
        assertEquals(Set.of(chem, phys), keys(OrgFixture.orgs().getChildOrganizations(labs, attrs(NAME), null)));

        assertEquals(Set.of(ann), keys(OrgFixture.orgs().getOrganizationMembers(chem, attrs("usr_key"), null, null)));
        assertEquals(Set.of(chem), keys(OrgFixture.orgs().getUserMemberships(ann, attrs(NAME), null, null)));
        assertTrue(OrgFixture.orgs().isUserMemberOf(chem, ann));
        assertFalse(OrgFixture.orgs().isUserMemberOf(phys, ann));
        // Chemistry has ann as a home member, while Physics has none.
        assertTrue(OrgFixture.orgs().hasStaticUserMembers(chem));
        assertFalse(OrgFixture.orgs().hasStaticUserMembers(phys));
        // Ann's only membership, her home organization, reports relation type HOME both from her
        // side and from the organization's side.
        assertEquals(OrgUserRelationship.RelationType.HOME, OrgFixture.orgs().getUserMembershipRelations(ann, attrs(NAME), null, null).get(0).getRelationType());
        assertEquals(OrgUserRelationship.RelationType.HOME, OrgFixture.orgs().getOrganizationMembersRelations(chem, attrs("usr_key"), null, null).get(0).getRelationType());
    }

    @Test
    void readsAnOrganizationsMembersAPageAtATimeInTheOrderAsked() throws Exception {
        String crew = OrgFixture.createOrg("Crew", null);
        ServerFixture.createUser("BEA", "Baker", Long.parseLong(crew));
        ServerFixture.createUser("CAL", "Cole", Long.parseLong(crew));
        ServerFixture.createUser("DAN", "Adams", Long.parseLong(crew));
        // Paging and sorting go in one map under SORTEDBY, SORTORDER, STARTROW and ENDROW.
        HashMap<String, Object> page = new HashMap<String, Object>();
        page.put("SORTEDBY", "Last Name");
        page.put("SORTORDER", Searchable.SortOrder.DESCENDING);
        page.put("STARTROW", 1);
        page.put("ENDROW", 2);
        // Last names descending give Cole, Baker, Adams; rows 1 to 2 return CAL and BEA, so rows
        // count from 1 and ENDROW is inclusive.
        assertEquals(List.of("CAL", "BEA"), logins(OrgFixture.orgs().getOrganizationMembers(crew, attrs("User Login"), null, page)));
        page.put("STARTROW", 3);
        page.put("ENDROW", 4);
        // Rows 3 to 4 reach past the three members and return just the third, DAN, rather than
        // failing.
        assertEquals(List.of("DAN"), logins(OrgFixture.orgs().getOrganizationMembers(crew, attrs("User Login"), null, page)));
    }

    static List<Object> logins(List<? extends Identity> users) {
        // Reads the User Login attribute, so it must be among the attributes requested in the
        // call.
        return users.stream().map(u -> u.getAttribute("User Login")).collect(Collectors.toList());
    }
}

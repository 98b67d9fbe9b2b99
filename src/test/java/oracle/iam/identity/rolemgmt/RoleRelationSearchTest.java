/*
 * Starts a server named "rolerelations" and grants one role to two users, with end dates 3 and 30
 * days ahead. It searches the "RoleUser" relation through the entity manager's Lookupable
 * capability with a cutoff date ten days ahead. Both the keyed search and the search on the date
 * column alone must return only the nearer grant's user. It then grants a second role to one user
 * with a start date 20 days ahead, and finds that grant in the "PendingRoleUser" relation twice:
 * by navigating from the user and by a search for starts after the cutoff. Grant attributes are
 * Timestamps, while filter values are date strings.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.relation.Lookupable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A role's grants searched by their end date, a user's pending grants navigated and searched by start date. */
class RoleRelationSearchTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolerelations");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void searchesAndNavigatesWithDateFilters() throws Exception {
        String auditors = RoleFixture.createRole("Auditors");
        String kim = RoleFixture.createUser("KIM");
        String lee = RoleFixture.createUser("LEE");
        // Milliseconds in one day; every offset is a multiple of it from the current time, e.g. 3
        // * day = 259,200,000 ms.
        long day = 86_400_000L;
        RoleFixture.roles().grantRole(auditors, new HashSet<String>(Set.of(kim, lee)));
        // KIM's grant ends 3 days ahead and LEE's 30 days ahead, so with the cutoff at day 10 only
        // KIM falls at or before it.
        RoleFixture.roles().updateRoleGrant(auditors, kim, RoleFixture.attrs("endDate", new Timestamp(System.currentTimeMillis() + 3 * day)));
        RoleFixture.roles().updateRoleGrant(auditors, lee, RoleFixture.attrs("endDate", new Timestamp(System.currentTimeMillis() + 30 * day)));
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        // The cutoff is a date string without time, formatted in the JVM's default time zone, and
        // is reused by both the end-date and the start-date filters.
        String inTenDays = ymd.format(new Date(System.currentTimeMillis() + 10 * day));

        EntityManager entities = Platform.getService(EntityManager.class);
        // AND of the role key and the end-date filter; the result lists the user keys at the other
        // end of the relation.
        SearchCriteria endingSoon = new SearchCriteria(new SearchCriteria("ugp_key", auditors, SearchCriteria.Operator.EQUAL),
            new SearchCriteria("usg_end_date", inTenDays, SearchCriteria.Operator.LESS_EQUAL), SearchCriteria.Operator.AND);
        RelationshipNavigateResult grants = entities.getRelationCapability("RoleUser", Lookupable.class).search(endingSoon, null, 0, -1);
        // The search's error is passed as the assertion message, so a failed search shows its
        // error rather than just an empty list.
        assertEquals(List.of(kim), grants.getRelationList(), grants.getError());
        // a filter on a column other than the two keys gives the users
        assertEquals(List.of(kim), entities.getRelationCapability("RoleUser", Lookupable.class).search(
            new SearchCriteria("usg_end_date", inTenDays, SearchCriteria.Operator.LESS_EQUAL), null, 0, -1).getRelationList());

        Map<String, Object> later = new HashMap<String, Object>();
        later.put("startDate", new Timestamp(System.currentTimeMillis() + 20 * day));
        // grantRoles takes the user first, then a set of roles sharing one attribute map; the
        // 20-day start date is what the test expects to place the grant under PendingRoleUser.
        RoleFixture.roles().grantRoles(lee, new HashSet<String>(Set.of(RoleFixture.createRole("Reviewers"))), later);
        // The Reviewers key is read back by name from UGP because createRole's result went
        // straight into the set.
        String reviewers = RoleFixture.rows("SELECT UGP_KEY FROM UGP WHERE UGP_NAME = 'Reviewers'").get(0);
        // Navigates from LEE's key as Entity2 of the relation and asks for the pug_start_date
        // column; the result lists the role keys at the other end.
        RelationshipNavigateResult pending = entities.getRelationCapability("PendingRoleUser", Navigatable.class)
            .navigate(lee, Navigatable.EntityType.Entity2, new HashSet<String>(Set.of("pug_start_date")), 1, 0, -1, null, null);
        assertEquals(List.of(reviewers), pending.getRelationList());
        // A start 20 days ahead is after the 10-day cutoff, so GREATER_THAN together with LEE's
        // key matches the Reviewers grant.
        SearchCriteria startingLater = new SearchCriteria(new SearchCriteria("usr_key", lee, SearchCriteria.Operator.EQUAL),
            new SearchCriteria("pug_start_date", inTenDays, SearchCriteria.Operator.GREATER_THAN), SearchCriteria.Operator.AND);
        assertEquals(List.of(reviewers), entities.getRelationCapability("PendingRoleUser", Lookupable.class)
            .search(startingLater, null, 0, -1).getRelationList());
    }
}

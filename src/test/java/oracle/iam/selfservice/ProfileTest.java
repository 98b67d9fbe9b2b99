/*
 * Checks the authenticated self-service calls as the signed-in user: reading and changing one's
 * own profile, listing direct reports, and adding, changing and removing proxies. Users are
 * created with SelfServiceTest.createUser and then signed in, and the service is fetched again
 * after each change of user. The manager link is written straight into USR with JDBC before the
 * manager signs in. day builds dates at midnight so that proxy dates can be compared for equality.
 */
package oracle.iam.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A signed-in user's own profile, proxies and direct reports. */
class ProfileTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("profile");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Today at 00:00:00.000 in the default time zone, moved by the given number of days. Zeroing
     * the fields makes two calls with the same argument return equal Dates, which the end-date
     * check relies on.
     */
    private static Date day(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    @Test
    void readsAndChangesOwnProfile() throws Exception {
        String key = SelfServiceTest.createUser("PROFILED", "Secret12");
        Platform.signIn("PROFILED");
        AuthenticatedSelfService self = Platform.getService(AuthenticatedSelfService.class);
        // usr_password is requested along with the other attributes but must not come back in the
        // profile.
        User me = self.getProfileDetails(Set.of("User Login", "Email", "usr_password"));
        assertEquals("PROFILED", me.getAttribute("User Login"));
        assertEquals("profiled@example.com", me.getAttribute("Email"));
        assertFalse(me.getAttributes().containsKey("usr_password"));

        // The change below runs as SYSADMIN, whose USR row has key "1", as the USR_EMAIL check
        // reads it.
        Platform.signIn("SYSADMIN");
        HashMap<String, Object> changes = new HashMap<String, Object>();
        changes.put("Email", "admin@example.com");
        changes.put("Last Name", "Administrator");
        HashMap<String, Object> result = Platform.getService(AuthenticatedSelfService.class).modifyProfileDetails(changes);
        // Of the two changed attributes, only Email is expected in the orchAttr entry of the
        // result.
        assertEquals(Set.of("Email"), result.get("orchAttr"));
        assertEquals("admin@example.com", ServerFixture.usr("1").get("USR_EMAIL"));
    }

    @Test
    void keepsOwnProxiesAndListsDirects() throws Exception {
        String boss = SelfServiceTest.createUser("BOSS", "Secret12");
        String deputy = SelfServiceTest.createUser("DEPUTY", "Secret12");
        String report = SelfServiceTest.createUser("REPORT", "Secret12");
        // Sets REPORT's manager to BOSS directly in USR, so getMyDirects has a direct to find.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("UPDATE USR SET USR_MANAGER_KEY = ? WHERE USR_KEY = ?")) {
            ps.setLong(1, Long.parseLong(boss));
            ps.setLong(2, Long.parseLong(report));
            ps.executeUpdate();
        }
        Platform.signIn("BOSS");
        AuthenticatedSelfService self = Platform.getService(AuthenticatedSelfService.class);
        // Each direct is reduced to its User Login, the only attribute asked for; the second
        // argument is an empty map.
        assertEquals(List.of("REPORT"), self.getMyDirects(Set.of("User Login"), new HashMap<String, Object>()).stream()
                .map(u -> (String) u.getAttribute("User Login")).collect(Collectors.toList()));

        // Proxy DEPUTY from tomorrow to five days ahead; the returned id is used for the update
        // and the removal.
        String proxy = self.addProxyForUser("DEPUTY", day(1), day(5), true);
        List<Proxy> proxies = self.getAllProxies();
        assertEquals(1, proxies.size());
        assertEquals("DEPUTY", proxies.get(0).getAttribute("usr_login"));
        Map<String, Object> changes = new HashMap<String, Object>();
        // The update names the same deputy by key and moves the end date to day 9.
        changes.put("pxyProxyUserEntityId", deputy);
        changes.put("proxyenddate", day(9));
        self.updateProxyForUser(proxy, changes);
        // The stored end date must equal day(9) exactly, which holds because day drops the time of
        // day.
        assertEquals(day(9), self.getAllProxies().get(0).getAttribute("pxd_end_date"));
        // The proxy, which starts tomorrow, is not among the past proxies.
        assertEquals(0, self.getPastProxies().size());
        self.removeProxy(proxy);
        // After removal, no proxy is listed.
        assertEquals(0, self.getAllProxies().size());
    }
}

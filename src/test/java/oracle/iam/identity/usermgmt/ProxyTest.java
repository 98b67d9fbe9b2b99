/*
 * Starts a server named "proxy"; before each test it signs in as SYSADMIN, fetches
 * UserManagerInternal and creates three users. Periods are whole days counted from today's
 * midnight via day, so expected dates compare exactly with pxd_start_date and pxd_end_date. The
 * first test adds, reads, updates and removes a proxy. It then shows that removeAllProxiesForUser
 * keeps a period already running, ending it today, and drops one not yet begun. The second test
 * expects refusals for a self proxy, an overlapping period and a proxy pointing back, and
 * afterwards still finds only the first proxy.
 */
package oracle.iam.identity.usermgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Proxies of a user, kept through UserManagerInternal, which orchestrates the proxy operations. */
class ProxyTest {

    private UserManagerInternal users;
    private String first, second, third;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("proxy");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void createUsers() throws Exception {
        Platform.signIn("SYSADMIN");
        users = Platform.getService(UserManagerInternal.class);
        first = ServerFixture.user();
        second = ServerFixture.user();
        third = ServerFixture.user();
    }

    /** Today's midnight plus the days. */
    private static Date day(int days) {
        Calendar day = Calendar.getInstance();
        // Zeroing the time fields gives midnight in the default time zone before the days are
        // added, e.g. day(1) is tomorrow at 00:00:00.000 and day(-2) two days ago at midnight.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

    private static String login(String userKey) throws Exception {
        return (String) ServerFixture.usr(userKey).get("USR_LOGIN");
    }

    @Test
    void addUpdateRemoveAndRemoveAll() throws Exception {
        // The arguments are the user being proxied, then the proxy, then start and end; the
        // returned key is matched against pxd_key.
        String pending = users.addProxyForUser(first, second, day(1), day(5), false);
        List<Proxy> proxies = users.getAllProxies(first, false);
        assertEquals(1, proxies.size());
        assertEquals(pending, proxies.get(0).getAttribute("pxd_key"));
        assertEquals(login(second), proxies.get(0).getAttribute("usr_login"));

        HashMap<String, Object> changes = new HashMap<String, Object>();
        // The update names both users and a new end date only; the check below expects the start
        // date day(1) to be kept.
        changes.put("pxyOriginalUserEntityId", first);
        changes.put("pxyProxyUserEntityId", third);
        changes.put("proxyenddate", day(10));
        users.updateProxyForUser(pending, changes);
        // This read is by login with true, where the other reads use the key with false; both are
        // expected to find the same proxy.
        Proxy changed = users.getAllProxies(login(first), true).get(0);
        assertEquals(login(third), changed.getAttribute("usr_login"));
        assertEquals(day(1), changed.getAttribute("pxd_start_date"));
        assertEquals(day(10), changed.getAttribute("pxd_end_date"));

        users.removeProxy(first, pending, false);
        assertEquals(0, users.getAllProxies(first, false).size());

        // One period began two days ago and is still running; the other starts in 20 days.
        String running = users.addProxyForUser(first, second, day(-2), day(3), false);
        users.addProxyForUser(first, third, day(20), day(25), false);
        assertEquals(2, users.getAllProxies(first, false).size());
        users.removeAllProxiesForUser(first, false);
        proxies = users.getAllProxies(first, false);
        assertEquals(1, proxies.size());
        assertEquals(running, proxies.get(0).getAttribute("pxd_key"));
        // The running period's end is cut to today's midnight.
        assertEquals(day(0), proxies.get(0).getAttribute("pxd_end_date"));
    }

    @Test
    void selfOverlappingAndRecursiveProxiesFail() throws Exception {
        users.addProxyForUser(first, second, day(1), day(5), false);

        UserManagerException self = assertThrows(UserManagerException.class, () ->
            users.addProxyForUser(first, first, day(10), day(12), false));
        assertEquals("IAM-3050162", self.getErrorCode());
        UserManagerException overlap = assertThrows(UserManagerException.class, () ->
            users.addProxyForUser(first, third, day(3), day(8), false));
        assertEquals("IAM-3050166", overlap.getErrorCode());
        UserManagerException recursive = assertThrows(UserManagerException.class, () ->
            users.addProxyForUser(second, first, day(4), day(6), false));
        assertEquals("IAM-3050167", recursive.getErrorCode());

        // None of the three refusals added a proxy for either user.
        assertEquals(1, users.getAllProxies(first, false).size());
        assertEquals(0, users.getAllProxies(second, false).size());
    }
}

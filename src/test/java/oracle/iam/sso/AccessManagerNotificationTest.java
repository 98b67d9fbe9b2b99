/*
 * Tests that user operations and role grants reach the access server as records sent through
 * ObAAAServiceClient, whose sent() list keeps what it sent. Because that list grows across the
 * whole class, each test reads only the entries after a count taken beforehand. Two tests drive
 * OAMNotificationProvider directly: one checks the transport mode, the other the settings that
 * leave it sending nothing.
 */
package oracle.iam.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;
import oracle.iam.sso.api.NotificationProvider;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The access server hears, through its client, of each change to a user and of role grants. */
class AccessManagerNotificationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("sso");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static void run(String operation, String userKey, Map<String, Serializable> params) {
        // The operation's name is the failure message, so a failed step shows which operation did
        // not reach "COMPLETED".
        assertEquals("COMPLETED", ServerFixture.run(operation, userKey, params), operation);
    }

    /** The records sent since the given count, each as record type, change type and user. */
    private static List<String> sentSince(int count) {
        List<String> sent = new ArrayList<String>();
        for (ObAAAServiceClient.Sent s : ObAAAServiceClient.sent().subList(count, ObAAAServiceClient.sent().size())) {
            sent.add(s.info.getRecordType() + " " + s.info.getChangeType() + " " + s.info.getUserId() + " " + s.host + ":" + s.port);
        }
        return sent;
    }

    @Test
    void sendsEachChangeOfAUser() throws Exception {
        HashMap<String, Object> attrs = new HashMap<String, Object>(Map.of("User Login", "SSOUSER", "Last Name", "Sso",
            "act_key", "1", "Status", "Active"));
        String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        Role role = new Role((String) null);
        role.setAttribute(RoleManagerConstants.ROLE_NAME, "SsoReaders");
        String roleKey = Platform.getService(RoleManager.class).create(role).getEntityId();
        // The count is taken after the user and the role exist, so creating them is left out of
        // the expected records.
        int before = ObAAAServiceClient.sent().size();

        for (String operation : new String[] { "LOCK", "UNLOCK", "DISABLE", "ENABLE" }) {
            run(operation, user, Map.of());
        }
        run("MODIFY", user, Map.of("First Name", "Sam"));
        Platform.getService(RoleManager.class).grantRole(roleKey, new HashSet<String>(Set.of(user)));
        run("DELETE", user, Map.of());

        String at = " SSOUSER 127.0.0.1:5575";
        assertEquals(List.of("SYNC_USER_LOCKED SYNC_MOD" + at, "SYNC_USER_LOCKED SYNC_MOD" + at,
            "SYNC_USER_DISABLED SYNC_MOD" + at, "SYNC_USER_DISABLED SYNC_MOD" + at, "SYNC_USER SYNC_MOD" + at,
            "SYNC_USER SYNC_MOD" + at, "SYNC_USER SYNC_DELETE" + at), sentSince(before));
    }

    @Test
    void sendsInTheConfiguredMode() {
        NotificationProvider cert = new oracle.iam.sso.oam.impl.OAMNotificationProvider();
        cert.initialize(Map.of("access_server_host", "127.0.0.1", "access_gate_id", "Gate", "access_server_port", "5575", "txMode", "CERT"));
        cert.sendUserUpdatedNotification("SOMEONE");
        List<ObAAAServiceClient.Sent> sent = ObAAAServiceClient.sent();
        // The last record sent carries the mode named by txMode, "CERT".
        assertEquals("CERT", sent.get(sent.size() - 1).mode.name());
    }

    @Test
    void refusals() {
        int before = ObAAAServiceClient.sent().size();
        // a provider without an access server sends nothing and says so
        NotificationProvider unaddressed = new oracle.iam.sso.oam.impl.OAMNotificationProvider();
        // Without access_server_host the call returns false.
        unaddressed.initialize(Map.of("access_server_port", "5575", "txMode", "OPEN"));
        assertFalse(unaddressed.sendUserUpdatedNotification("SOMEONE"));
        // a port that is no number fails every mode
        unaddressed.initialize(Map.of("access_server_host", "127.0.0.1", "access_gate_id", "Gate", "access_server_port", "x", "txMode", "OPEN"));
        // The same provider is initialized again, now with a host but a port of "x", and still
        // returns false.
        assertFalse(unaddressed.sendUserLockedNotification("SOMEONE"));
        // Neither refused call added a record.
        assertEquals(List.of(), sentSince(before));
    }
}

/*
 * Starts a server and walks one property, XL.Test, through add, read, update, search and delete
 * with SystemConfigurationService, checking each step through the service's own read methods. A
 * second update from an object already used once must fail as stale.
 */
package oracle.iam.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.StaleDataException;
import oracle.iam.conf.vo.SearchResult;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** System properties added, read, updated, searched and deleted through the system configuration service. */
class SystemPropertiesTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("properties");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void addsUpdatesSearchesAndDeletesProperties() throws Exception {
        SystemConfigurationService conf = Platform.getService(SystemConfigurationService.class);
        SystemProperty added = new SystemProperty();
        // The keyword has surrounding spaces; the read by "XL.Test" at the next step shows it is
        // stored trimmed.
        added.setPtyKeyword(" XL.Test ");
        added.setPtyName("Test setting");
        added.setPtyValue("on");
        added.setPtyDataLevel("2");
        long key = conf.addSystemProperty(added);
        SystemProperty read = conf.getSystemProperty("XL.Test");
        // The expected creator is 1, and the id read back must equal the key addSystemProperty
        // returned.
        assertEquals(key + " Test setting on 2 1", read.getId() + " " + read.getPtyName() + " " + read.getPtyValue() + " "
            + read.getPtyDataLevel() + " " + read.getPtyCreateby());

        read.setPtyValue("off");
        conf.updateSystemProperty(read, null);
        assertEquals("off", conf.getSystemProperty("XL.Test").getPtyValue());
        read.setPtyValue("again");
        // read still carries its state from before the first update, so updating from it again is
        // refused as stale.
        assertThrows(StaleDataException.class, () -> conf.updateSystemProperty(read, null));

        // Matches keywords beginning with "XL."; the new property must be the first hit.
        List<SearchResult> found = conf.search(new SearchCriteria("PTY_KEYWORD", "XL.", SearchCriteria.Operator.BEGINS_WITH), 1, -1);
        assertEquals("XL.Test off", found.get(0).getPtyKeyword() + " " + found.get(0).getPtyValue());
        assertTrue(conf.getAllSystemProperties().stream().anyMatch(p -> "XL.Test".equals(p.getPtyKeyword())));
        assertEquals("off", conf.getSystemPropertiesForUnauthenticatedUsers("XL.Test").getPtyValue());

        conf.deleteSystemProperty("XL.Test", null);
        // After deletion the unauthenticated read returns null rather than throwing.
        assertNull(conf.getSystemPropertiesForUnauthenticatedUsers("XL.Test"));
        // Null criteria list every property, and XL.Test must no longer be among them.
        assertTrue(conf.search(null, 1, -1).stream().noneMatch(p -> "XL.Test".equals(p.getPtyKeyword())));
    }
}

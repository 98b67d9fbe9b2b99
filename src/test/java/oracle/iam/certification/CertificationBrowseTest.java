/*
 * Checks searching, counting and loading of certifications against three certifications created
 * directly through the manager, none of which has items. begin fills an IdentityCertification with
 * a name, a type, SYSADMIN as certifier, an empty configuration, the phase 1 state and two phases,
 * and returns the id that initializeCertification sets. The test counts by a name wildcard, finds
 * by name and type within a paging window, lists all certifications unfiltered, and loads one
 * certification together with its statistics.
 */
package oracle.iam.certification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Find and count certifications, load one and its statistics. */
class CertificationBrowseTest {

    @BeforeAll
    static void start() throws Exception {
        // One server serves the whole class and is stopped after all its tests.
        ServerFixture.start("certbrowse");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void findsCountsAndLoadsCertifications() throws Exception {
        // certifications as the creation helpers start them (before their items)
        Long users = begin("Q1 Users", 3);
        // A different type gives a second Q1 certification, which the type filter below has to
        // exclude.
        begin("Q1 Roles", 12);
        begin("Q2 Users", 3);

        CertificationService certifications = Platform.getService(CertificationService.class);
        // The trailing asterisk makes this a prefix match, so both Q1 certifications count and the
        // Q2 one does not.
        SearchCriteria q1 = new SearchCriteria("name", "Q1*", SearchCriteria.Operator.EQUAL);
        assertEquals(2, certifications.countCertifications(q1));
        // The name and type criteria are joined with AND. STARTROW and ENDROW bound the page to
        // rows 1 through 10, which covers every match here.
        List<CertificationInstance> found = certifications.findCertifications(
                new SearchCriteria(q1, new SearchCriteria("type", 3, SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND),
                null, Map.of("STARTROW", "1", "ENDROW", "10"));
        assertEquals(List.of(users), found.stream().map(CertificationInstance::getCertificationId).toList());
        // With no criteria and no paging map, all three certifications come back, expected in name
        // order.
        assertEquals(List.of("Q1 Roles", "Q1 Users", "Q2 Users"), certifications.findCertifications(null, null, null).stream()
                .map(CertificationInstance::getName).toList());

        CertificationInstance loaded = certifications.loadCertification(users);
        assertEquals(List.of("Q1 Users", CertificationConstants.STATE_NEW, CertificationConstants.STATE_PHASE_1, "SYSADMIN",
                TotalPhases.TWO_PHASE), List.of(loaded.getName(), loaded.getStatus(), loaded.getPhase(),
                        loaded.getCertifier().getUserName(), loaded.getTotalPhases()));
        // The cast matches the user-type certification. Because begin creates no items, the
        // role-assignment total is 0.
        UserCertificationStats stats = (UserCertificationStats) certifications.getCertificationStats(users, null);
        assertEquals(List.of(2, 1, 0L), List.of(stats.getTotalPhases(), stats.getCurrentPhase(), stats.getRoleAsgnTotal()));
    }

    /**
     * Returns the id that initializeCertification sets on idc. The certification gets no line
     * items, so it stays in the states set here.
     */
    private static Long begin(String name, int type) {
        IdentityCertification idc = new IdentityCertification();
        idc.setName(name);
        idc.setType(type);
        idc.setCertifier(Platform.getService(UserService.class).getUserByUsername("SYSADMIN"));
        idc.setConfiguration(new IDCConfiguration());
        idc.setCreateUser("SYSADMIN");
        idc.setCreateDate(new Date());
        // Together, this phase state and the TWO_PHASE setting are what loadCertification and the
        // stats are expected to report: phase 1 of 2.
        idc.setCertificationState(CertificationConstants.STATE_PHASE_1);
        idc.setTotalPhases(TotalPhases.TWO_PHASE);
        Platform.getBean(IDCManager.class).initializeCertification(idc);
        return idc.getId();
    }
}

/*
 * Rates two roles, Auditors at 7 and Clerks not at all, next to the Mail fixture's catalog rows.
 * It then runs the default-setting pass with defaults of 3 for roles, 7 for application instances
 * and 5 for entitlement definitions, and reads the catalog back.
 */
package oracle.iam.oimcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.oimcommon.api.RiskAggregationService;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Catalog items without a risk get the configuration's default of their type; every item's risk is dated. */
class DefaultCatalogRisksTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("catalogrisks");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void setsTheDefaultsOfUnratedItems() throws Exception {
        new RiskFixture();
        long clerks = Long.parseLong(RoleFixture.createRole("Clerks"));
        long auditors = Long.parseLong(RoleFixture.createRole("Auditors"));
        RiskFixture.catalog("Role", clerks, "Clerks", null);
        RiskFixture.catalog("Role", auditors, "Auditors", 7);
        RiskConfiguration config = new RiskConfiguration();
        config.setDefaultRoleRiskLevel(3);
        config.setDefaultApplicationInstanceRiskLevel(7);
        config.setDefaultEntitlementDefinitionRiskLevel(5);

        Platform.getService(RiskAggregationService.class).setDefaultItemRisksInCatalog(config);

        // Rated items keep their risk (Auditors and Admins at 7), while unrated ones take their
        // type's default: Mail 7, Readers 5, Clerks 3. Rows come back sorted by type, then name.
        assertEquals(List.of("ApplicationInstance Mail 7", "Entitlement Admins 7", "Entitlement Readers 5", "Role Auditors 7",
            "Role Clerks 3"), RoleFixture.rows("SELECT ENTITY_TYPE, ENTITY_NAME, ITEM_RISK FROM CATALOG ORDER BY 1, 2"));
        // The count is 0, so the pass stamps the rated rows too, not only the defaulted ones.
        assertEquals(List.of("0"), RoleFixture.rows("SELECT COUNT(*) FROM CATALOG WHERE RISK_UPDATE_DATE IS NULL"));
    }
}

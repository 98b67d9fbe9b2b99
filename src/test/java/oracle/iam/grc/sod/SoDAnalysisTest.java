/*
 * Exercises separation-of-duties analysis through a SOAP risk-analysis client and a REST client,
 * plus the transformation that turns provisioning or approval data into analysis input. start
 * registers one SOAP risk and one REST data source and policy, and every test depends on these.
 * Helper methods build the SOAP parameter map, the REST connection map and analysis inputs, and
 * insert rows into the operational database through JDBC. The transformation tests write IT
 * resource, form, account and business-suite rows first, then call transformInput and compare the
 * duties it produces. The last test collects the refusals from each path.
 */
package oracle.iam.grc.sod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SoDEngineConnectionException;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.RiskAnalysisWithoutNo;
import oracle.iam.grc.sod.scomp.impl.oaacg.analysis.RESTUtilityImpl;
import oracle.iam.grc.sod.scomp.impl.oaacg.analysis.SoDAnalysisExecutionOperOAACG80;
import oracle.iam.grc.sod.scomp.impl.oaacg.transformation.IdMvsSoDDataTransformationOperOIMvsOAACG80;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.scompregn.RegistrationQueryEngine;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.AttributeDefInSComp;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.apache.abdera.model.Entry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import riskanalysis.GovernanceServer;
import riskanalysis.RiskAnalysisEndpoint;

/** SoD checks against the stand-ins of the SOAP and the REST risk-analysis servers, and the transformation of their data. */
class SoDAnalysisTest {

    @BeforeAll
    static void start() throws Exception {
        // The risk makes the two roles conflict on the SOAP side, and the policy makes the two
        // responsibilities conflict on the REST side; the tests below use these exact names.
        ServerFixture.start("sod");
        RiskAnalysisEndpoint.addRisk("F001", "RL01", "PAYMENT", "ERP100~Z_AP_CLERK", "ERP100~Z_AP_APPROVER");
        GovernanceServer.addDataSource("EBS", "Responsibility", "Role");
        GovernanceServer.addPolicy("P100", "Pay and approve", "High", "Entering and paying invoices", "Payables Clerk-Payables", "Payables Manager-Payables");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Builds a name and value pair; the transformation tests pass null values to describe only
     * source attribute names.
     */
    private static Attribute attribute(String name, String value) {
        Attribute attribute = new Attribute();
        attribute.setName(name);
        attribute.setValue(value);
        return attribute;
    }

    /** The SOAP analysis's parameters for the user with the roles. */
    private static Map<String, Object> soapCall(String userId, String... roles) throws Exception {
        // Each role becomes one duty holding a single Role Name attribute, and the configuration
        // below names Role Name as the role attribute so the client can find it.
        Duty[] duties = new Duty[roles.length];
        for (int i = 0; i < roles.length; i++) {
            duties[i] = new Duty();
            duties[i].setAttributes(new Attribute[] { attribute("Role Name", roles[i]) });
        }
        User user = new User();
        user.setAttributes(new Attribute[] { attribute("userid", userId) });
        user.setDutyList(duties);
        SoDAnalysisInput input = new SoDAnalysisInput();
        input.setUser(user);
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("Role attribute name", "Role Name");
        config.put("Profile attribute name", "Profile Name");
        config.put("entitlementRiskAnalysisAccessURL", System.getProperty("grc.soap.url"));
        config.put("wsdlFilePath", Paths.get(SoDAnalysisTest.class.getResource("/wsdl").toURI()).toString().substring(1));
        Hashtable<String, String> itResource = new Hashtable<String, String>();
        itResource.put("username", "sodadmin");
        itResource.put("password", "sodadmin1");
        itResource.put("language", "EN");
        // The client reads the input under sodInput, the settings under Configuration and the
        // credentials under ITR; the service URL comes from the grc.soap.url system property.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("sodInput", input);
        parameters.put("Configuration", config);
        parameters.put("ITR", itResource);
        return parameters;
    }

    @Test
    void soapAnalysisFindsTheRiskOfTwoConflictingRoles() throws Exception {
        // Both roles named in the risk registered at start are passed, so the analysis must report
        // that risk.
        Map<String, Object> conflicting = new RiskAnalysisWithoutNo().callService(soapCall("JDOE", "ERP100~Z_AP_CLERK", "ERP100~Z_AP_APPROVER"));
        assertEquals("0_S_2 risk rows for 1 users", conflicting.get("Status"));
        SoDAnalysisResult result = (SoDAnalysisResult) conflicting.get("riskData");
        assertTrue(result.isConflict());
        assertEquals(2, result.getViolationList().length);
        // The policy value joins the three risk identifiers registered at start with tildes: F001,
        // RL01 and PAYMENT become F001~RL01~PAYMENT.
        assertEquals("F001~RL01~PAYMENT", result.getViolationList()[0].getPolicy().getAttributes()[0].getValue());
        // In each violation the duty attribute is named after the user id, and its value is the
        // role without its system prefix: ERP100~Z_AP_CLERK is expected as Z_AP_CLERK.
        assertEquals("JDOE", result.getViolationList()[0].getDutyList()[0].getAttributes()[0].getName());
        assertEquals("Z_AP_CLERK", result.getViolationList()[0].getDutyList()[0].getAttributes()[0].getValue());

        // With only one of the two conflicting roles no risk applies, and the expected result has
        // no conflict flag and a null, not empty, violation list.
        SoDAnalysisResult harmless = (SoDAnalysisResult) new RiskAnalysisWithoutNo().callService(soapCall("JDOE", "ERP100~Z_AP_CLERK")).get("riskData");
        assertFalse(harmless.isConflict());
        assertNull(harmless.getViolationList());
    }

    /** The REST service's connection parameters, signing in with the password. */
    private static Map<String, Object> connection(String password) {
        // The URL comes from the grc.rest.url system property, and isSynch is TRUE. The JDBC
        // settings point at the in-memory database jdbc:h2:mem:sod, the same database the
        // transformation tests name in their IT resources.
        Map<String, Object> connection = new HashMap<String, Object>();
        connection.put("sodServerURL", System.getProperty("grc.rest.url"));
        connection.put("username", "sodadmin");
        connection.put("password", password);
        connection.put("jdbcURL", "jdbc:h2:mem:sod");
        connection.put("dbuser", "sa");
        connection.put("dbpassword", "");
        connection.put("Source Datastore Name", "EBS");
        connection.put("isSynch", Boolean.TRUE);
        return connection;
    }

    /** Analysis input of the user JDOE with the responsibilities of the registered datastore. */
    private static SoDAnalysisInput restInput(long datastore, String... responsibilities) {
        // Every duty shares one type named Responsibility, the first duty type registered for the
        // EBS data source at start.
        DutyType type = new DutyType();
        type.setName("Responsibility");
        Duty[] duties = new Duty[responsibilities.length];
        for (int i = 0; i < duties.length; i++) {
            duties[i] = new Duty();
            duties[i].setAttributes(new Attribute[] { attribute("accessorigid", responsibilities[i]) });
            duties[i].setDutyType(type);
            // The datastore id must be one that the registration engine handed out; refusals
            // expects a SILRegistrationException for -1.
            duties[i].setSourceDatastoreContextRegID(datastore);
        }
        User user = new User();
        user.setAttributes(new Attribute[] { attribute("ID", "JDOE") });
        user.setDutyList(duties);
        SoDAnalysisInput input = new SoDAnalysisInput();
        input.setUser(user);
        return input;
    }

    @Test
    void restAnalysisFindsTheConflictOfTwoDutiesSynchronouslyAndAsynchronously() throws Exception {
        RESTUtilityImpl rest = new RESTUtilityImpl();
        // intialize signs in and answers the token that every later REST call takes;
        // populateDataSourceIdList then loads the ids for the EBS source.
        String token = rest.intialize(connection("sodadmin1"), new SILContext());
        rest.populateDataSourceIdList(token, "EBS");
        // The id answered by register becomes each duty's datastore id, which the simulations
        // below require.
        long datastore = RegistrationQueryEngine.getInstance(null).register(new SystemContext());
        SoDAnalysisInput conflicting = restInput(datastore, "Payables Clerk-Payables", "Payables Manager-Payables");
        SoDAnalysisInput harmless = restInput(datastore, "Payables Clerk-Payables", "Receivables Clerk-Receivables");

        // getEntries turns the simulation response into feed entries, one per conflict; each
        // entry's title is the name of the violated policy.
        List<?> conflicts = rest.getEntries(RESTUtilityImpl.startSyncSimulation(conflicting, token));
        assertEquals("Pay and approve", ((Entry) conflicts.get(0)).getTitle());
        assertTrue(rest.getEntries(RESTUtilityImpl.startSyncSimulation(harmless, token)).isEmpty());

        // The references come back in the order of the inputs, so started[0] is the conflicting
        // user and started[1] the harmless one.
        AsynchAnalysisReference[] started = RESTUtilityImpl.startAsyncSimulation(new SoDAnalysisInput[] { conflicting, harmless }, token);
        for (AsynchAnalysisReference analysis : started) {
            // Polls each analysis every 20 ms until its status reads exactly 100.0; results are
            // only read after both analyses have finished.
            while (!"100.0".equals(rest.getAnalysisStatus(analysis.getReferenceId(), token))) {
                Thread.sleep(20);
            }
        }
        conflicts = rest.getEntries(rest.getAnalysisResult(started[0].getReferenceId(), token));
        assertEquals("P100", ((Entry) conflicts.get(0)).getAttributeValue("policyid"));
        assertTrue(rest.getEntries(rest.getAnalysisResult(started[1].getReferenceId(), token)).isEmpty());

        // The policy expression joins the two responsibilities registered at start with AND.
        Map<?, ?> policy = (Map<?, ?>) rest.getPolicyDetails("P100", token).get(0);
        assertEquals("Payables Clerk-Payables AND Payables Manager-Payables", policy.get("expression"));
        Map<?, ?> control = (Map<?, ?>) rest.getControlDetails("P100", token).get(0);
        assertEquals("Pay and approve", control.get("name"));
        assertEquals("High", control.get("priority"));
    }

    /** Runs the statement with the values and answers the generated key (0 when none). */
    private static long insert(Connection conn, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // Statements that supply every column, such as the FND_APPLICATION insert, produce
                // no generated key, so 0 is answered and ignored.
                return keys.next() ? keys.getLong(1) : 0;
            }
        }
    }

    /**
     * Describes one attribute of the service component; its sources are the names of the identity
     * attributes or form columns it is built from.
     */
    private static AttributeDefInSComp definition(String name, boolean user, String... sources) {
        AttributeDefInSComp definition = new AttributeDefInSComp();
        definition.setName(name);
        definition.setUserType(user);
        // The user and duty flags are always opposite, so each definition applies to exactly one
        // side.
        definition.setDutyType(!user);
        Attribute[] attributes = new Attribute[sources.length];
        for (int i = 0; i < sources.length; i++) {
            attributes[i] = attribute(sources[i], null);
        }
        definition.setSourceIdMAttributes(attributes);
        return definition;
    }

    @Test
    void transformationReadsTheProcessFormsAndTheBusinessSuite() throws Exception {
        Map<String, Object> input = new HashMap<String, Object>();
        // Every row goes into the operational database, which the transformation reads through its
        // own connections.
        try (Connection conn = Platform.getOperationalDS().getConnection(); Statement st = conn.createStatement()) {
            long svr = insert(conn, "INSERT INTO SVR (SVR_NAME) VALUES ('EBS')");
            // For each IT resource parameter, the inner insert first adds the SPD field row, and
            // its generated key becomes the SPD_KEY of the SVP value row that ties the value to
            // the resource.
            for (String[] parameter : new String[][] { { "JDBC URL", "jdbc:h2:mem:sod" }, { "Admin ID", "sa" }, { "Admin Password", "" } }) {
                insert(conn, "INSERT INTO SVP (SVR_KEY, SPD_KEY, SVP_FIELD_VALUE) VALUES (?, ?, ?)", svr,
                    insert(conn, "INSERT INTO SPD (SPD_FIELD_NAME) VALUES (?)", parameter[0]), parameter[1]);
            }
            insert(conn, "INSERT INTO FND_APPLICATION VALUES (200, 'SQLAP')");
            insert(conn, "INSERT INTO FND_APPLICATION_TL VALUES (200, 'US', 'Payables')");
            // Responsibility 50100 has a German D row and a US row; with Locale.US given to
            // initialize, the expected duty uses the US name, joined with the application name as
            // Payables Clerk-Payables.
            insert(conn, "INSERT INTO FND_RESPONSIBILITY_TL VALUES (50100, 200, 'D', 'Kreditorenbuchhalter'), (50100, 200, 'US', 'Payables Clerk'), (50101, 200, 'US', 'Payables Manager')");
            insert(conn, "INSERT INTO WF_LOCAL_ROLES VALUES ('UMX|AP_AUDITOR', 'UMX', 'US', 'AP Auditor')");
            insert(conn, "INSERT INTO LAA_ACCESS VALUES ('AP_CLERK', 'Payables Clerk-Payables'), ('AP_AUDIT', 'AP Auditor')");
            // The parent and child process-form tables are created here because the queries need
            // columns named after the form, UD_EBS and UD_EBS_RSP.
            st.execute("CREATE TABLE UD_EBS (UD_EBS_KEY BIGINT PRIMARY KEY, ORC_KEY BIGINT, UD_EBS_RESP_NAME VARCHAR(100), UD_EBS_ROLE_NAME VARCHAR(100))");
            st.execute("CREATE TABLE UD_EBS_RSP (UD_EBS_RSP_KEY BIGINT PRIMARY KEY, UD_EBS_KEY BIGINT, UD_EBS_RSP_RESP_NAME VARCHAR(100), UD_EBS_RSP_APP_NAME VARCHAR(100))");
            long form = insert(conn, "INSERT INTO SDK (SDK_NAME) VALUES ('UD_EBS')");
            long child = insert(conn, "INSERT INTO SDK (SDK_NAME) VALUES ('UD_EBS_RSP')");
            long obj = insert(conn, "INSERT INTO OBJ (OBJ_NAME) VALUES ('EBS User')");
            long app = insert(conn, "INSERT INTO APP_INSTANCE (APP_INSTANCE_NAME, OBJ_KEY, SDK_KEY) VALUES ('EBS', ?, ?)", obj, form);
            // The process instance belongs to the SYSADMIN user; OIU then links that user's
            // account to the object and application instance through the same ORC key.
            long orc = insert(conn, "INSERT INTO ORC (USR_KEY) SELECT USR_KEY FROM USR WHERE USR_LOGIN = 'SYSADMIN'");
            insert(conn, "INSERT INTO OIU (USR_KEY, OBJ_KEY, APP_INSTANCE_KEY, ORC_KEY) SELECT USR_KEY, ?, ?, ? FROM ORC WHERE ORC_KEY = ?", obj, app, orc, orc);
            // The last parts of the form values match the application id 200, the responsibility
            // id 50100 and the role name inserted above. They are expected to resolve to Payables
            // Clerk-Payables and AP Auditor, and the child row to Payables Manager-Payables.
            insert(conn, "INSERT INTO UD_EBS VALUES (1, ?, '1~200~50100', '1~200~UMX|AP_AUDITOR')", orc);
            insert(conn, "INSERT INTO UD_EBS_RSP VALUES (1, 1, '1~200~50101', '1~200')");
            // These are the keys that transformInput reads for a provisioning: the process type,
            // the ORC key of the account, the IT resource, the parent form and a list of child
            // form keys.
            input.put("Process Definition.Type", "Provisioning");
            input.put("Process Instance.Key", String.valueOf(orc));
            input.put("Connector IT Resource.Key", String.valueOf(svr));
            input.put("Parent Form.Key", String.valueOf(form));
            input.put("ChildFormsList", new ArrayList<String>(List.of(String.valueOf(child))));
        }
        User user = new User();
        user.setAttributes(new Attribute[] { attribute("User Login", "JDOE"), attribute("Email", "jdoe@example.com") });
        input.put("Target System User", new ArrayList<User>(List.of(user)));
        ServiceComponent component = new ServiceComponent();
        // ID is built from User Login, so Email gets no engine attribute. The duty definition
        // names accessorigid as built from the RESP_NAME and ROLE_NAME columns.
        component.setAttributeDefns(new AttributeDefInSComp[] { definition("ID", true, "User Login"), definition("accessorigid", false, "RESP_NAME", "ROLE_NAME") });
        SILConfigXMLRegistry registry = new SILConfigXMLRegistry();
        // The registry tells the transformation which analysis implementation to use for the
        // execution interface.
        registry.setServiceClass(SoDAnalysisExecutionOper.class, SoDAnalysisExecutionOperOAACG80.class.getName());
        IdMvsSoDDataTransformationOperOIMvsOAACG80 transformation = new IdMvsSoDDataTransformationOperOIMvsOAACG80();
        transformation.initialize(component, registry, Locale.US);
        // A REST session is opened before the transformations run; its token is not kept.
        new RESTUtilityImpl().intialize(connection("sodadmin1"), new SILContext());

        // The second argument, 7, is expected as each duty's datastore id, as the third duty's
        // check below shows.
        SoDAnalysisInput[] inputs = transformation.transformInput(input, 7);
        // The expected duty order is the parent form's responsibility, then its role, then the
        // child form's responsibility.
        assertEquals("[[RESP_NAME=Payables Clerk-Payables], [ROLE_NAME=AP Auditor], [RESP_NAME=Payables Manager-Payables]]",
            Arrays.toString(inputs[0].getUser().getDutyList()));
        assertEquals("Role", inputs[0].getUser().getDutyList()[1].getDutyType().getName());
        assertEquals(7, inputs[0].getUser().getDutyList()[2].getSourceDatastoreContextRegID());

        // Duties whose name appears in LAA_ACCESS are expected to become accessorigid with the
        // access id: Payables Clerk-Payables becomes AP_CLERK and AP Auditor becomes AP_AUDIT.
        SoDAnalysisInput engineInput = transformation.transformSoDAnalysisInput(inputs[0], new SystemContext(), new SystemContext(), null, new SILContext());
        assertEquals("[ID=JDOE]", Arrays.toString(engineInput.getUser().getAttributes()));
        // an access the engine does not know keeps its name and value
        assertEquals("[[accessorigid=AP_CLERK], [accessorigid=AP_AUDIT], [RESP_NAME=Payables Manager-Payables]]",
            Arrays.toString(engineInput.getUser().getDutyList()));

        // A SOAP conflict result is used to show that both output transformations answer null for
        // it.
        SoDAnalysisResult result = (SoDAnalysisResult) new RiskAnalysisWithoutNo().callService(soapCall("JDOE", "ERP100~Z_AP_CLERK", "ERP100~Z_AP_APPROVER")).get("riskData");
        assertNull(transformation.transformOutput(result));
        assertNull(transformation.transformSoDAnalysisResult(result, new SystemContext(), new SystemContext(), null));
    }

    @Test
    void transformationOfAnApprovalFindsTheResourceOfItsForm() throws Exception {
        Map<String, Object> input = new HashMap<String, Object>();
        try (Connection conn = Platform.getOperationalDS().getConnection()) {
            // The extra Configuration Lookup Name parameter names a lookup whose USER_RO entry
            // decodes to EBS Approver, the same name as the object inserted below.
            long svr = insert(conn, "INSERT INTO SVR (SVR_NAME) VALUES ('EBS Approvals')");
            for (String[] parameter : new String[][] { { "JDBC URL", "jdbc:h2:mem:sod" }, { "Admin ID", "sa" }, { "Admin Password", "" },
                { "Configuration Lookup Name", "Lookup.EBS.Configuration" } }) {
                insert(conn, "INSERT INTO SVP (SVR_KEY, SPD_KEY, SVP_FIELD_VALUE) VALUES (?, ?, ?)", svr,
                    insert(conn, "INSERT INTO SPD (SPD_FIELD_NAME) VALUES (?)", parameter[0]), parameter[1]);
            }
            long lookup = insert(conn, "INSERT INTO LKU (LKU_TYPE_STRING_KEY) VALUES ('Lookup.EBS.Configuration')");
            insert(conn, "INSERT INTO LKV (LKU_KEY, LKV_ENCODED, LKV_DECODED) VALUES (?, 'USER_RO', 'EBS Approver')", lookup);
            long form = insert(conn, "INSERT INTO SDK (SDK_NAME) VALUES ('UD_EBSA')");
            long obj = insert(conn, "INSERT INTO OBJ (OBJ_NAME) VALUES ('EBS Approver')");
            insert(conn, "INSERT INTO APP_INSTANCE (APP_INSTANCE_NAME, OBJ_KEY, SDK_KEY) VALUES ('EBSA', ?, ?)", obj, form);
            // An approval identifies its request by Object Instance.Key, where a provisioning uses
            // Process Instance.Key.
            input.put("Process Definition.Type", "Approval");
            input.put("Object Instance.Key", "1");
            input.put("Connector IT Resource.Key", String.valueOf(svr));
            input.put("Parent Form.Key", String.valueOf(form));
            input.put("ChildFormsList", new ArrayList<String>());
        }
        User user = new User();
        user.setAttributes(new Attribute[] { attribute("ID", "JDOE") });
        input.put("Target System User", new ArrayList<User>(List.of(user)));

        // the approved resource is the user resource object itself, so no other account adds duties
        SoDAnalysisInput[] inputs = new IdMvsSoDDataTransformationOperOIMvsOAACG80().transformInput(input, 7);
        assertEquals("[ID=JDOE]", Arrays.toString(inputs[0].getUser().getAttributes()));
        // The expected duty list is empty rather than null.
        assertEquals(0, inputs[0].getUser().getDutyList().length);
    }

    @Test
    void refusals() throws Exception {
        // Clearing the user's attributes leaves no user id. The expected status reports the
        // refusal while riskData still holds a result with no conflict.
        Map<String, Object> noUser = soapCall("JDOE", "ERP100~Z_AP_CLERK", "ERP100~Z_AP_APPROVER");
        ((SoDAnalysisInput) noUser.get("sodInput")).getUser().setAttributes(new Attribute[0]);
        Map<String, Object> refused = new RiskAnalysisWithoutNo().callService(noUser);
        assertEquals("1_E_No user to analyse", refused.get("Status"));
        assertFalse(((SoDAnalysisResult) refused.get("riskData")).isConflict());
        Map<String, Object> wrongPassword = soapCall("JDOE", "ERP100~Z_AP_CLERK");
        ((Map<String, String>) wrongPassword.get("ITR")).put("password", "wrong");
        refused = new RiskAnalysisWithoutNo().callService(wrongPassword);
        assertTrue(((String) refused.get("Status")).matches("1_.*Not authorized.*"));
        assertNull(refused.get("riskData"));

        RESTUtilityImpl rest = new RESTUtilityImpl();
        // A wrong password on REST sign-in is expected to throw, not to answer a token.
        assertThrows(SoDEngineConnectionException.class, () -> rest.intialize(connection("wrong"), new SILContext()));
        String token = rest.intialize(connection("sodadmin1"), new SILContext());
        // -1 was never answered by the registration engine, so starting the analysis is expected
        // to be refused.
        assertThrows(SILRegistrationException.class,
            () -> RESTUtilityImpl.startAsyncSimulation(new SoDAnalysisInput[] { restInput(-1, "Payables Clerk-Payables") }, token));

        Map<String, Object> unknownResource = new HashMap<String, Object>();
        unknownResource.put("Process Definition.Type", "Provisioning");
        // No SVR row has key 999; the error message names the key it could not find.
        unknownResource.put("Connector IT Resource.Key", "999");
        RuntimeException noResource = assertThrows(RuntimeException.class,
            () -> new IdMvsSoDDataTransformationOperOIMvsOAACG80().transformInput(unknownResource, 7));
        assertEquals("No IT resource instance 999", noResource.getMessage());
    }
}

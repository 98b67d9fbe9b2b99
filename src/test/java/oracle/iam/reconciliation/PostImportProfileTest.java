/*
 * Checks that the post-import handler builds a reconciliation profile from the resource-object
 * rows (OBJ and ORF, plus SDK, SDC and APP_INSTANCE for an account), and that the profile manager
 * stores it and reads it back. The server is started once for the class and supplies the shared
 * ProfileManager. In each test, `object` inserts the rows and `configured` runs them through the
 * handler and the manager. `configured` also checks the index list and the stored document. The
 * profile that is read back is then checked as `attributes` strings and as `transformed` lookup
 * values.
 */
package oracle.iam.reconciliation;

import static oracle.iam.reconciliation.ReconAccountAuditTest.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.exception.DataAccessException;
import oracle.iam.reconciliation.impl.config.ExtendedTargetAttribute;
import oracle.iam.reconciliation.impl.config.PostImportHandler;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The profile of an imported resource object, built from its reconciliation fields and accepted by the profile manager. */
class PostImportProfileTest {

    /**
     * Set once in start and shared by every test through configured.
     */
    private static ProfileManager profiles;

    @BeforeAll
    static void start() throws Exception {
        // Starts the server under this class's fixture name; the bean lookup and every test below
        // run against it.
        ServerFixture.start("postimport");
        profiles = Platform.getBean(ProfileManager.class);
    }

    @AfterAll
    static void stop() {
        // Stops the server once, after the last test of the class.
        Server.stop();
    }

    /** An object with the fields (name, type, key field), its key. */
    static long object(String name, String trusted, String orderFor, String... fields) throws Exception {
        // insert returns the generated key, which ties each ORF row below to this object.
        long objKey = insert("INSERT INTO OBJ (OBJ_NAME, OBJ_TRUSTED_SOURCE, OBJ_ORDER_FOR) VALUES (?, ?, ?)", name, trusted, orderFor);
        // The varargs are read in triples (field name, type, key flag), so six strings give two
        // ORF rows; a count that is not a multiple of three fails with an index out of bounds on
        // the last partial triple.
        for (int i = 0; i < fields.length; i += 3) {
            insert("INSERT INTO ORF (OBJ_KEY, ORF_FIELDNAME, ORF_FIELDTYPE, ORF_KEYFIELD) VALUES (?, ?, ?, ?)", objKey, fields[i], fields[i + 1], fields[i + 2]);
        }
        return objKey;
    }

    /** The import's profile of the object, configured and read back, with its index list. */
    static Profile configured(String objName, Map<String, String> indexList) {
        // A fresh handler per call; the same instance serves getProfile and getIndexList, so the
        // index list checked is the one built for this profile.
        PostImportHandler handler = new PostImportHandler();
        profiles.configure(handler.getProfile(objName));
        assertEquals(indexList, handler.getIndexList());
        // Configuring must leave the profile's document at /db/recon/<name>.xml.
        assertNotNull(Platform.getMDSInstance().getDocument("/db/recon/" + objName + ".xml"));
        // Returns the manager's read-back copy rather than the handler's object, so callers assert
        // on what was stored.
        return profiles.getProfile(objName);
    }

    /** Each attribute as name(reference) staging column > identity attribute/column =default. */
    static List<String> attributes(Profile profile) {
        List<String> attributes = new ArrayList<String>();
        for (TargetAttribute ta : profile.getForm().getTargetAttributes()) {
            // For example "User Login(null) RA_USERLOGIN > User Login/usr_login =null"; an
            // attribute with no identity attribute prints null in that slot, as Quota does in
            // accountObject.
            attributes.add(ta.getName() + "(" + ta.getRef() + ") " + ta.getStagingField().getName() + " > "
                    + (ta.getOIMAttribute() == null ? null : ta.getOIMDescName() + "/" + ta.getOIMAttribute().getColumn()) + " =" + ta.getDefaultValue());
        }
        return attributes;
    }

    /** The value that the attribute's transformer makes of the target's value. */
    static Serializable transformed(Profile profile, int attribute, String value) {
        // The index is the position in the form's attribute array; the cast is needed because only
        // the extended attribute exposes its transformer.
        ExtendedTargetAttribute ta = (ExtendedTargetAttribute) profile.getForm().getTargetAttributes()[attribute];
        // Map.of is immutable, so it is copied into a HashMap; the transformer writes its result
        // into this map, and the input is keyed by the attribute's reference.
        Map<String, Serializable> params = new HashMap<String, Serializable>(Map.of(ta.getRef(), value));
        ta.getTransformerInstance().transform(profile, profile.getForm(), ta, params);
        // The result is read back under the identity descriptive name; for attribute 2 of HR
        // Users, "SYSADMIN" under "Manager Login" comes back under usr_manager_key.
        return params.get(ta.getOIMDescName());
    }

    @Test
    void trustedUserObject() throws Exception {
        // A trusted ("1") user object ("U") with three fields; only User Login has the key flag
        // "1".
        object("HR Users", "1", "U", "User Login", "String", "1", "Last Name", "String", "0", "Manager Login", "String", "0");
        // Only the key field is indexed, mapped to its staging column RA_USERLOGIN; the staging
        // names are RA_ plus the field name upper-cased without spaces.
        Profile users = configured("HR Users", Map.of("User Login", "RA_USERLOGIN"));
        assertEquals(ResourceType.User, users.getResourceType());
        assertEquals("RA_HRUSERS", users.getForm().getStagingTableName());
        // Manager Login becomes usr_manager_key, with the target field kept as its reference, and
        // a Status attribute defaulting to Active is added although no ORF row names it.
        assertEquals(List.of("User Login(null) RA_USERLOGIN > User Login/usr_login =null", "Last Name(null) RA_LASTNAME > Last Name/usr_last_name =null",
                "usr_manager_key(Manager Login) RA_MANAGERLOGIN > usr_manager_key/usr_manager_key =null", "Status(null) RA_STATUS > Status/usr_status =Active"),
                attributes(users));
        // The manager login SYSADMIN resolves to the user key 1.
        assertEquals(1L, transformed(users, 2, "SYSADMIN"));
    }

    @Test
    void trustedOrganizationObject() throws Exception {
        // A trusted organization object ("O"): Parent Organization is expected to become
        // parent_key, the same way Manager Login became usr_manager_key.
        object("Departments", "1", "O", "Organization Name", "String", "1", "Parent Organization", "String", "0");
        Profile departments = configured("Departments", Map.of("Organization Name", "RA_ORGANIZATIONNAME"));
        assertEquals(ResourceType.Organization, departments.getResourceType());
        assertEquals(List.of("Organization Name(null) RA_ORGANIZATIONNAME > Organization Name/act_name =null",
                "parent_key(Parent Organization) RA_PARENTORGANIZATION > parent_key/act_parent_key =null"), attributes(departments));
        // The parent name "Top" resolves to organization key 1.
        assertEquals(1L, transformed(departments, 1, "Top"));
    }

    @Test
    void accountObject() throws Exception {
        // Trusted flag "0" makes this an account object; its profile also needs the form and
        // application instance inserted below.
        long objKey = object("Mail", "0", "U", "Login", "String", "1", "Quota", "Number", "0");
        long sdkKey = insert("INSERT INTO SDK (SDK_NAME) VALUES ('UD_MAIL')");
        // The form UD_MAIL has one column, labelled Login, so only the Login field gets an
        // identity attribute.
        insert("INSERT INTO SDC (SDK_KEY, SDC_NAME, SDC_LABEL) VALUES (?, 'UD_MAIL_LOGIN', 'Login')", sdkKey);
        // The application instance links the object to the form; through it, the form UD_MAIL
        // becomes the profile's identity table below.
        insert("INSERT INTO APP_INSTANCE (APP_INSTANCE_NAME, OBJ_KEY, SDK_KEY) VALUES ('Mail', ?, ?)", objKey, sdkKey);
        Profile mail = configured("Mail", Map.of("Login", "RA_LOGIN"));
        // The staging table name follows the same rule as the columns: "Mail" gives RA_MAIL, and
        // "HR Users" gave RA_HRUSERS.
        assertEquals(List.of(ResourceType.Account, ResourceType.User, "UD_MAIL", "RA_MAIL"), List.of(mail.getResourceType(), mail.getOwnerType(),
                mail.getForm().getOimTableName(), mail.getForm().getStagingTableName()));
        // Quota has no matching form column, so its identity side is null.
        assertEquals(List.of("Login(null) RA_LOGIN > Login/UD_MAIL_LOGIN =null", "Quota(null) RA_QUOTA > null =null"), attributes(mail));
    }

    @Test
    void refusals() {
        // An object name with no OBJ row fails already in getProfile, before anything is
        // configured.
        assertThrows(DataAccessException.class, () -> new PostImportHandler().getProfile("No Such Object"));
    }
}

/*
 * Sets up an organization with a child that has a user, then provokes each validation failure the
 * manager reports. These are a duplicate name on create and on rename, an unknown parent, a delete
 * with a child, a disable with a user, and an enable of a deleted organization. For most of them
 * the code is read from the ValidationFailedException carried as the cause; for the
 * already-deleted case it is on the thrown exception itself. The last assertion shows that the
 * refused calls left Operations unchanged.
 */
package oracle.iam.identity.orgmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.exception.OrganizationCreateException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDisableUsersExistException;
import oracle.iam.identity.exception.OrganizationModificationException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The organization operations' validation failures and their codes. */
class OrganizationValidationFailuresTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("orgfail");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    static String code(SuperException e) {
        // Casts the cause; if it were another type, the cast would throw ClassCastException and
        // fail the test.
        return ((oracle.iam.platform.kernel.ValidationFailedException) e.getCause()).getErrorCode();
    }

    @Test
    void refusesWithTheValidationCodes() throws Exception {
        String ops = OrgFixture.createOrg("Operations", null);
        String child = OrgFixture.createOrg("Operations Child", Long.valueOf(ops));
        ServerFixture.createUser("CAL", "Cole", Long.parseLong(child));

        // A second organization named Operations fails with IAM-3051036, and renaming the child to
        // that name below gives the same code.
        assertEquals("IAM-3051036", code(assertThrows(OrganizationCreateException.class, () -> OrgFixture.createOrg("Operations", null))));
        // Parent key 99999 belongs to no organization created here, and the create fails with
        // IAM-3051037.
        assertEquals("IAM-3051037", code(assertThrows(OrganizationCreateException.class, () -> OrgFixture.createOrg("Orphans", 99999L))));
        Organization rename = new Organization(child);
        rename.setAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), "Operations");
        assertEquals("IAM-3051036", code(assertThrows(OrganizationModificationException.class, () -> OrgFixture.orgs().modify(rename))));

        // Operations still has an active child, so deleting it fails with IAM-3051029.
        assertEquals("IAM-3051029", code(assertThrows(OrganizationDeleteSubOrgsExistException.class, () -> OrgFixture.orgs().delete(ops, false))));
        // The child has CAL as a member, so disabling it fails with IAM-3051034.
        assertEquals("IAM-3051034", code(assertThrows(OrganizationDisableUsersExistException.class, () -> OrgFixture.orgs().disable(child, false))));
        String gone = OrgFixture.createOrg("Gone", null);
        OrgFixture.orgs().delete(gone, false);
        // Enabling a deleted organization by name throws OrganizationAlreadyDeletedException,
        // which carries the code directly rather than on a cause.
        assertEquals("IAM-3051038", assertThrows(OrganizationAlreadyDeletedException.class, () -> OrgFixture.orgs().enable("Gone", true)).getErrorCode());
        assertEquals("Operations Active 1", OrgFixture.act(ops));
    }
}

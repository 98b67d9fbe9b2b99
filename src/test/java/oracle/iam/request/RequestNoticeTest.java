/*
 * Checks the mail notices of a submitted role request: the requester and the beneficiary are each
 * mailed on submission and on each status change. Mails are read from an in-process mail server.
 * Only the mails that arrived after a count taken just before the action are examined, so earlier
 * mails on the shared server cannot affect the assertions.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.assignRole;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mailserver.MailServer;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The notices of a request: its requester and beneficiary are mailed when it is made and when its status changes. */
class RequestNoticeTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("requestnotice");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Formats each mail from index from onward as recipient, subject and body; callers pass the
     * message count taken before the action under test.
     */
    private static List<String> mails(int from) {
        List<String> mails = new ArrayList<String>();
        for (MailServer.Message m : MailServer.messages().subList(from, MailServer.messages().size())) {
            mails.add(m.recipient + ": " + m.subject + " / " + m.body);
        }
        return mails;
    }

    @Test
    void aSubmittedRequestMailsItsRequesterAndItsApprovalEachRealStatusChange() throws Exception {
        EntityManager entities = Platform.getService(EntityManager.class);
        // User key 1, who receives the requester mails, and the new user, who is the beneficiary,
        // each get an address so both can be mailed.
        HashMap<String, Object> email = new HashMap<String, Object>();
        email.put("Email", "admin@example.com");
        entities.modifyEntity("User", "1", email);
        String ivy = RoleFixture.createUser("IVY");
        email.put("Email", "ivy@example.com");
        entities.modifyEntity("User", ivy, email);
        String couriers = RoleFixture.createRole("Couriers");

        int before = MailServer.messages().size();
        String id = Platform.getService(RequestService.class).submitRequest(assignRole(ivy, couriers));
        List<String> submitted = mails(before);
        String made = "Request " + id + " submitted / Request " + id + " (ASSIGNROLES) has been submitted.";
        String waiting = "Request " + id + ": Obtaining Request Approval / Request " + id
                + " (ASSIGNROLES) has changed from Request Created to Obtaining Request Approval.";
        // Exactly four mails, in order: the submission notice to the requester and then the
        // beneficiary, then the move from Request Created to Obtaining Request Approval to both.
        assertEquals(List.of("admin@example.com: " + made, "ivy@example.com: " + made,
                "admin@example.com: " + waiting, "ivy@example.com: " + waiting), submitted);

        before = MailServer.messages().size();
        // Completing the request's first workflow task as approved drives it on to completion.
        ApprovalManager.getInstance().approvalInstanceComplete(Platform.getService(WorkflowService.class).getTasks(id).get(0).id, "approved");
        String done = "Request " + id + ": Request Completed / Request " + id + " (ASSIGNROLES) has changed from ";
        // Only the mails announcing the move to Request Completed are counted, and there must be
        // exactly two; the prior status is left out of the match, and the full list serves as the
        // failure message.
        assertEquals(2, mails(before).stream().filter(m -> m.contains(done)).count(), mails(before).toString());
    }
}

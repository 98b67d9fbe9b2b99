/*
 * Carries out a user creation and then a modification through OIMService with the DIRECT intent.
 * It checks the operation results, the user's USR row, and the REQUEST row that the direct
 * creation still records. The server is started once for the class.
 */
package oracle.iam.request;

import static oracle.iam.request.Requests.createUser;
import static oracle.iam.request.Requests.of;
import static oracle.iam.request.Requests.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import oracle.iam.api.OIMService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;
import oracle.iam.vo.OperationResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Operations carried out directly through the unified service. */
class DirectOperationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("directoperation");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void createsAndModifiesAUserAtOnceAndCompletesTheRecordedRequest() throws Exception {
        OIMService service = Platform.getService(OIMService.class);
        // Only a justification is added to the plain create-user request, and it must be stored on
        // the recorded request.
        RequestData create = of(createUser("DIRECT", "Before"));
        create.setJustification("new hire");
        // DIRECT runs the operation at once: the result is successful and its orchestration has
        // already completed.
        OperationResult created = service.doOperation(create, OIMService.Intent.DIRECT);
        assertEquals(OperationResult.OperationStatus.SUCCESSFUL, created.getOperationStatus());
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, created.getOrchestrationResult().getProcessStatus());
        Map<String, Object> user = ServerFixture.usr(created.getEntityId());
        assertEquals("DIRECT Before Active", user.get("USR_LOGIN") + " " + user.get("USR_LAST_NAME") + " " + user.get("USR_STATUS"));
        // The query has no filter, so it reads the request that the create recorded; it expects
        // the model name, the completed stage and status, the direct-operation flag and the
        // justification.
        assertEquals("Create User Request Completed Request Completed true new hire",
            row("SELECT R.REQUEST_MODEL_NAME, S.STAGE_NAME, R.REQUEST_STATUS, R.DIRECT_OPERATION, R.JUSTIFICATION"
                + " FROM REQUEST R JOIN REQUEST_STAGES S ON S.STAGE_KEY = R.REQUEST_STAGE"));

        // The modify names the created user by key and carries only the changed Last Name.
        RequestEntity modify = new RequestEntity();
        modify.setEntityType("User");
        modify.setOperation("MODIFY");
        modify.setEntityKey(created.getEntityId());
        modify.getEntityData().add(new RequestEntityAttribute("Last Name", "After", RequestEntityAttribute.TYPE.String));
        OperationResult modified = service.doOperation(of(modify), OIMService.Intent.DIRECT);
        assertEquals(OperationResult.OperationStatus.SUCCESSFUL, modified.getOperationStatus());
        assertEquals("After", ServerFixture.usr(created.getEntityId()).get("USR_LAST_NAME"));
    }
}

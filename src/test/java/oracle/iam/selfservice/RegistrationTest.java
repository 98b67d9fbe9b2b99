package oracle.iam.selfservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import mailserver.MailServer;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Self-registration: the e-mail check, and the creation of the registered user with nobody signed in. */
class RegistrationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("registration");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void checksTheRegistrationEmail() throws Exception {
        SelfServiceTest.createUser("TAKEN", "Secret12");
        Platform.signOut();
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        assertFalse(service.validateSelfRegistrationEmail("taken@example.com", new HashMap<>()));
        assertTrue(service.validateSelfRegistrationEmail("fresh@example.com", new HashMap<>()));
        assertFalse(service.validateSelfRegistrationEmail("not an address", new HashMap<>()));
    }

    private static ChildTableRecord answer(String question, String answer) {
        ChildTableRecord record = new ChildTableRecord();
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("Questions", question);
        data.put("Answers", answer);
        record.setChildData(data);
        return record;
    }

    @Test
    void createsTheSelfRegisteredUserWithAnswersAndWelcomeMail() throws Exception {
        NotificationTemplate template = new NotificationTemplate();
        template.setTemplatename("CreateUserSelfServiceNotification");
        template.setEventname("CreateUserSelfServiceNotification");
        LocalTemplate en = new LocalTemplate();
        en.setLocale("en");
        en.setSubject("Welcome $firstName");
        en.setLongmessage("Your login is $userLoginId.");
        en.setContenttype("text");
        template.getLocaltemplateCollection().put("en", en);
        Platform.getService(NotificationService.class).addTemplate(template);

        Platform.signOut();
        ContextManager.pushContext();
        ContextManager.setValue("createuserinitiator", new ContextAwareString("Self"));
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("User Login", "NEWCOMER");
        params.put("First Name", "Nina");
        params.put("Last Name", "Newcomer");
        params.put("Email", "nina@example.com");
        params.put("act_key", 1L);
        params.put("usr_password", "Welcome12");
        params.put("Challenge Questions Answers", new ArrayList<ChildTableRecord>(Arrays.asList(
                answer(SelfServiceTest.COLOR, "green"), answer(SelfServiceTest.CITY, "Oslo"))));
        create.setParameter(params);
        OrchestrationResult result = Platform.getService(OrchestrationEngine.class).orchestrate(create);
        ContextManager.popContext();
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        assertEquals("NEWCOMER", ServerFixture.usr((String) result.getResult()).get("USR_LOGIN"));

        String[] questions = Platform.getService(UnauthenticatedSelfService.class).getChallengeQuestions("NEWCOMER");
        Arrays.sort(questions);
        assertArrayEquals(new String[] { SelfServiceTest.CITY, SelfServiceTest.COLOR }, questions);
        MailServer.Message mail = MailServer.messages().stream().filter(m -> m.subject.equals("Welcome Nina")).findFirst().get();
        assertEquals("nina@example.com", mail.recipient);
        assertEquals("Your login is NEWCOMER.", mail.body.trim());
    }
}

/*
 * Exercises NotificationService on a server started once with the "notification" fixture:
 * templates are added, looked up by name and id, edited per locale, searched with paging and
 * sorting, sent through MailServer, and events' metadata is read. Each template is tied to the
 * event in EVENT and holds one LocalTemplate per locale, keyed by locale code in
 * getLocaltemplateCollection. Every modify, remove and delete passes the lastupdated date read
 * just before, and an old one such as new Date(0) is refused with StaleDataException. Mail is
 * checked by counting MailServer.messages() before and after, so messages from other tests on the
 * shared server do not matter. Template names differ across tests because all tests share one
 * server.
 */
package oracle.iam.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mailserver.MailServer;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.exception.EventException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.impl.NotificationServiceImpl;
import oracle.iam.notification.vo.EventXMLObject;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Templates, sending a notification to the mail server stand-in, and the events' metadata. */
class NotificationServiceTest {

    /**
     * Registration event that every template here is attached to; eventMetadata checks it is
     * listed and what data it offers.
     */
    private static final String EVENT = "CreateUserSelfServiceNotification";

    /**
     * Set once in start and shared by all tests, since the server lives across them.
     */
    private static NotificationService service;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("notification");
        service = Platform.getService(NotificationService.class);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * Builds one locale's subject and body as UTF-8 plain text; addTemplate keys it by its locale.
     */
    private static LocalTemplate local(String locale, String subject, String body) {
        LocalTemplate local = new LocalTemplate();
        local.setLocale(locale);
        local.setSubject(subject);
        local.setLongmessage(body);
        local.setContenttype("text");
        local.setEncoding("UTF-8");
        return local;
    }

    /**
     * Returns the id that addTemplate assigns, which tests use for lookups by id.
     */
    private static long addTemplate(String name, LocalTemplate... locals) throws Exception {
        NotificationTemplate template = new NotificationTemplate();
        template.setTemplatename(name);
        template.setEventname(EVENT);
        template.setDescription("sent on registration");
        for (LocalTemplate local : locals) {
            // Locales are keyed by code, so passing a second LocalTemplate for the same locale
            // replaces the first.
            template.getLocaltemplateCollection().put(local.getLocale(), local);
        }
        return service.addTemplate(template);
    }

    /**
     * Turns alternating name and value arguments into a map, e.g. ("Subject", "Hi") gives
     * {Subject=Hi}; an odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static HashMap<String, Object> values(Object... pairs) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1]);
        }
        return values;
    }

    @Test
    void templates() throws Exception {
        long id = addTemplate("Welcome", local("en", "Welcome", "Hello"), local("fr", "Bienvenue", "Bonjour"));

        NotificationTemplate byName = service.lookupTemplate("Welcome", null);
        assertEquals(id, byName.getId());
        assertEquals(EVENT, byName.getEventname());
        // A null locale returns all locales; the keys are sorted so the check does not depend on
        // map order.
        assertEquals("[en, fr]", byName.getLocaltemplateCollection().keySet().stream().sorted().collect(Collectors.toList()).toString());
        // With a locale given, only that locale's part comes back, hence a size of 1.
        NotificationTemplate french = service.lookupTemplate(id, Locale.FRENCH);
        assertEquals("Bienvenue", french.getLocaltemplateCollection().get("fr").getSubject());
        assertEquals(1, french.getLocaltemplateCollection().size());

        // The template's lastupdated guards template fields such as Description, and the locale
        // part's own lastupdated guards its fields such as Subject.
        service.modifyTemplate("Welcome", values("Description", "sent to new users"), null, byName.getLastupdated());
        service.modifyTemplate(id, values("Subject", "Bienvenue !"), Locale.FRENCH,
                               french.getLocaltemplateCollection().get("fr").getLastupdated());
        NotificationTemplate changed = service.lookupTemplate(id, null);
        assertEquals("sent to new users", changed.getDescription());
        assertEquals("Bienvenue !", changed.getLocaltemplateCollection().get("fr").getSubject());

        // Map keys name LocalTemplate fields: Subject, Longmessage and Contenttype.
        service.addLocaleToTemplate(id, Locale.GERMAN, values("Subject", "Willkommen", "Longmessage", "Hallo", "Contenttype", "text"));
        assertEquals("Willkommen", service.lookupTemplate("Welcome", Locale.GERMAN).getLocaltemplateCollection().get("de").getSubject());
        service.removeLocalefromTemplate("Welcome", Locale.GERMAN,
                                         service.lookupTemplate(id, Locale.GERMAN).getLocaltemplateCollection().get("de").getLastupdated());
        // Once the locale is removed, looking it up throws TemplateNotFoundException rather than
        // returning an empty collection.
        assertThrows(TemplateNotFoundException.class, () -> service.lookupTemplate("Welcome", Locale.GERMAN));

        // "wel" with BEGINS_WITH is expected to find "Welcome", so this match ignores case; the
        // page is rows 0 to 10.
        List<SearchResult> found = service.searchTemplate(new SearchCriteria("Templatename", "wel", SearchCriteria.Operator.BEGINS_WITH), 0, 10);
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).getAttributes().get("Id"));
        // No template here uses ForgottenUsername, so an exact match on that event finds none.
        assertEquals(0, service.searchTemplate(new SearchCriteria("Eventname", "ForgottenUsername", SearchCriteria.Operator.EQUAL), 0, 10).size());

        service.deleteTemplate("Welcome", service.lookupTemplate(id, null).getLastupdated());
        assertThrows(TemplateNotFoundException.class, () -> service.lookupTemplate(id, null));
    }

    @Test
    void searchPagesSorted() throws Exception {
        // Names go in out of order so that only the sort can put them in order.
        for (String name : new String[] { "Page B", "Page C", "Page A" }) {
            ServerFixture.addTemplate(name, EVENT, name, "body");
        }
        SearchCriteria pages = new SearchCriteria("Templatename", "Page", SearchCriteria.Operator.BEGINS_WITH);
        List<String> names = new ArrayList<String>();
        // Pages of two rows: start 1 gives rows 1 to 2 and start 3 gives rows 3 to 4, of which
        // only one exists. Sorted descending by name, the three give Page C, Page B, then Page A.
        for (int start = 1; start <= 3; start += 2) {
            HashMap<String, Object> page = new HashMap<String, Object>(Map.of("STARTROW", start, "ENDROW", start + 1,
                "SORTEDBY", "Templatename", "SORTORDER", "DESCENDING"));
            List<SearchResult> found = service.search(pages, Set.of("Templatename"), page);
            // Only Templatename is requested, so each result's attribute map holds that one entry.
            names.add(found.stream().map(r -> r.getAttributes().toString()).collect(Collectors.joining(" ")));
        }
        assertEquals(List.of("{Templatename=Page C} {Templatename=Page B}", "{Templatename=Page A}"), names);
    }

    @Test
    void refusals() throws Exception {
        NotificationTemplate noEvent = new NotificationTemplate();
        noEvent.setTemplatename("Orphan");
        noEvent.setEventname("NoSuchEvent");
        // An event name the service does not know is refused with a message beginning IAM-1080035.
        NotificationManagementException unknown = assertThrows(NotificationManagementException.class, () -> service.addTemplate(noEvent));
        assertTrue(unknown.getMessage().startsWith("IAM-1080035"), unknown.getMessage());

        long id = addTemplate("Taken", local("en", "s", "b"));
        // A second template with a taken name is refused with TemplateAlreadyExistsException.
        TemplateAlreadyExistsException taken = assertThrows(TemplateAlreadyExistsException.class,
                                                             () -> addTemplate("Taken", local("en", "s", "b")));
        assertTrue(taken.getMessage().startsWith("IAM-1080001"), taken.getMessage());

        StaleDataException stale = assertThrows(StaleDataException.class,
            () -> service.modifyTemplate(id, values("Description", "x"), null, new Date(0)));
        assertTrue(stale.getMessage().startsWith("IAM-1080022"), stale.getMessage());
        assertThrows(EventException.class, () -> service.getEventDetails("NoSuchEvent"));
    }

    @Test
    void send() throws Exception {
        // Two users are inserted straight into USR with email and locale; ALICE is "en" and BOB is
        // "fr", and each gets the template part of their own locale.
        try (Connection c = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = c.prepareStatement("INSERT INTO USR (USR_LOGIN, USR_LAST_NAME, USR_EMAIL, USR_LOCALE,"
                                                       + " USR_STATUS, ACT_KEY) VALUES (?, ?, ?, ?, 'Active', 1)")) {
            for (String[] user : new String[][] { { "ALICE", "Smith", "alice@example.com", "en" }, { "BOB", "Martin", "bob@example.com", "fr" } }) {
                for (int i = 0; i < 4; i++) {
                    // Parameters 1 to 4 follow the column order: login, last name, email, locale.
                    ps.setString(i + 1, user[i]);
                }
                ps.executeUpdate();
            }
        }
        // Placeholders such as $firstName are filled from the event's params, and $recieverLogin
        // from the recipient's login, so ALICE's body ends "(ALICE)".
        addTemplate("Registered",
                    local("en", "Welcome $firstName", "Hello $firstName $lastName, your login is $userLoginId ($recieverLogin)."),
                    local("fr", "Bienvenue $firstName", "Bonjour $firstName $lastName, votre identifiant est $userLoginId."));
        NotificationEvent event = new NotificationEvent();
        event.setTemplateName("Registered");
        event.setUserIds(new String[] { "ALICE", "BOB" });
        event.setParams(values("firstName", "Jane", "lastName", "Doe", "userLoginId", "JDOE", "password", "secret"));
        // Counting first makes only the messages sent by this test get examined.
        int before = MailServer.messages().size();

        assertTrue(service.notify(event));

        // The two messages are expected in setUserIds order: ALICE's English one first, then BOB's
        // French one.
        List<MailServer.Message> sent = new ArrayList<MailServer.Message>(MailServer.messages().subList(before, MailServer.messages().size()));
        assertEquals(2, sent.size());
        assertEquals("alice@example.com", sent.get(0).recipient);
        assertEquals("Welcome Jane", sent.get(0).subject);
        assertEquals("Hello Jane Doe, your login is JDOE (ALICE).", sent.get(0).body);
        assertEquals("bob@example.com", sent.get(1).recipient);
        assertEquals("Bienvenue Jane", sent.get(1).subject);
        assertEquals("Bonjour Jane Doe, votre identifiant est JDOE.", sent.get(1).body);

        // Once the template's Status is Disabled, notify returns false and the count stays at
        // before + 2.
        service.modifyTemplate("Registered", values("Status", "Disabled"), null, service.lookupTemplate("Registered", null).getLastupdated());
        assertFalse(service.notify(event));
        assertEquals(before + 2, MailServer.messages().size());
    }

    @Test
    void removesNoLocaleWithAStaleTimestamp() throws Exception {
        long id = addTemplate("Stale", local("en", "s", "b"), local("fr", "s", "b"));
        // A stale date removes nothing; both locales remain.
        assertThrows(StaleDataException.class, () -> service.removeLocalefromTemplate(id, Locale.FRENCH, new Date(0)));
        assertEquals(2, service.lookupTemplate(id, null).getLocaltemplateCollection().size());
    }

    @Test
    void sendsNoDisabledTemplateForACallerWithoutLookupRights() throws Exception {
        NotificationTemplate template = new NotificationTemplate();
        template.setTemplatename("Paused");
        template.setEventname(EVENT);
        template.setStatus("Disabled");
        template.getLocaltemplateCollection().put("en", local("en", "Paused", "body"));
        service.addTemplate(template);
        NotificationEvent event = new NotificationEvent();
        event.setTemplateName("Paused");
        // SendNotificationTo gives the recipient address directly instead of user ids.
        event.setParams(values("SendNotificationTo", List.of("carol@example.com")));
        int before = MailServer.messages().size();
        // Without a signed-in caller, notify on the disabled template returns false and sends no
        // mail.
        Platform.signOut();
        try {
            assertFalse(service.notify(event));
        } finally {
            Platform.signIn("SYSADMIN");
        }
        assertEquals(before, MailServer.messages().size());
    }

    @Test
    void eventMetadata() throws Exception {
        assertTrue(service.getEventList().containsAll(List.of(EVENT, "GeneratedPasswordNotification", "ForgottenUsername")));
        EventXMLObject forgotten = service.getEventDetails("ForgottenUsername");
        // Each event reports its resolver class and its parameters in order; userLoginId comes
        // first for ForgottenUsername.
        assertEquals("oracle.iam.notification.resolver.EventParamsResolver", forgotten.getResolverName());
        assertEquals("userLoginId", forgotten.getParams().get(0).getName());

        assertTrue(names(service.getAvailableData(EVENT, null)).containsAll(List.of("firstName", "lastName", "userLoginId", "password")));
        List<NotificationAttribute> statics = service.getStaticData(EVENT);
        // The static data has two groups in this order: User holds user attributes, and
        // Registration lists exactly four fields.
        assertEquals("[User, Registration]", names(statics).toString());
        assertTrue(names(statics.get(0).getSubtree()).containsAll(List.of("User Login", "First Name", "Last Name")));
        assertEquals("[First Name, Last Name, Email, Password]", names(statics.get(1).getSubtree()).toString());

        // The cast lets the test call lookupEntity and lookupDataSet on the implementation.
        NotificationServiceImpl impl = (NotificationServiceImpl) service;
        // Key "1" names SYSADMIN, while key "999" names no user and makes lookupEntity throw
        // EventException.
        assertEquals("SYSADMIN", impl.lookupEntity("User", "1").getAttribute("User Login"));
        assertEquals("[First Name, Last Name, Email, Password]", names(impl.lookupDataSet("Self Registration")).toString());
        assertThrows(EventException.class, () -> impl.lookupEntity("User", "999"));
    }

    /**
     * Keeps the list's order, so toString comparisons check order as well as content.
     */
    private static List<String> names(List<NotificationAttribute> attributes) {
        return attributes.stream().map(NotificationAttribute::getName).collect(Collectors.toList());
    }
}

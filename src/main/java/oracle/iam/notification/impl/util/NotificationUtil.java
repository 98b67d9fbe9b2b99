/*
 * Static helpers the notification service relies on. They check template values before an add or
 * modify, test whether a template name is taken, and read event definitions as XML documents under
 * /notification/ in the metadata store. They also read each user's e-mail address, locale and
 * login from the USR table, read the system-wide switch that stops notifications, and drop a
 * template's cached status. Nothing is kept between calls besides the logger, so every event or
 * user lookup goes back to the metadata store or database.
 */
package oracle.iam.notification.impl.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.notification.exception.EventException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.exception.UserDetailsNotFoundException;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.template.TemplateService;
import oracle.iam.notification.vo.EventXMLObject;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.QueryFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers of the notification service: template input checks, the events' metadata (documents
 * /notification/&lt;event&gt;.xml of the metadata store), the recipients' details and settings.
 */
public final class NotificationUtil {

	private static final Logger LOGGER = SuperLogger.getLogger();

	/** The metadata-store folder of the events. */
	static final String EVENTS = "/notification/";

	/** The system property that, "true", stops all notifications. */
	static final String DISABLED_PROPERTY = "OIM.DisableAllNotifications";

	/**
	 * Only static members; the private constructor prevents instances.
	 */
	private NotificationUtil() {
	}

	/** The id of a template attribute in the values of an add or modify. */
	public static String getAttributeID(String attribute) {
		// Returns the name unchanged, so value-map keys are the constant names themselves; both
		// validators look keys up through it.
		return attribute;
	}

	public static void validateLocaleTemplateInputsInAddOperation(Map<String, Object> values)
			throws NotificationManagementException {
		// Checked in order subject, long message, content type; the first that is absent, null or
		// blank after trim is named in the error, e.g. a subject of "  " fails naming it.
		for (String required : new String[] { Constants.SUBJECTKEY, Constants.LONGMESSAGEKEY, Constants.CONTENTTYPE }) {
			// A null map counts as all three missing, so it fails on the subject.
			Object value = values == null ? null : values.get(getAttributeID(required));
			if (value == null || value.toString().trim().isEmpty()) {
				throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080068", required));
			}
		}
	}

	public static void validateLocaleTemplateInputsInModifyOperation(Map<String, Object> values)
			throws NotificationManagementException {
		for (String required : new String[] { Constants.SUBJECTKEY, Constants.LONGMESSAGEKEY, Constants.CONTENTTYPE }) {
			Object value = values.get(getAttributeID(required));
			// Unlike the add check, a key left out passes; a key present but null or blank fails,
			// e.g. {subject: ""} fails while {} passes.
			if (values.containsKey(getAttributeID(required)) && (value == null || value.toString().trim().isEmpty())) {
				throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080068", required));
			}
		}
	}

	/** Refuses a template name that a template has already. */
	public static void checkTemplateExists(TemplateService templateService, String templateName)
			throws TemplateAlreadyExistsException, NotificationManagementException {
		// A lookup with a null locale acts as a probe: not found means the name is free and the
		// method returns; one match or several both fall through to the already-exists error.
		try {
			templateService.lookupTemplate(templateName, null);
		} catch (TemplateNotFoundException e) {
			return;
		} catch (MultipleTemplateException e) {
			// more than one of the name: taken all the same
		}
		throw new TemplateAlreadyExistsException(LRB.DEFAULT.getString("IAM-1080001", templateName));
	}

	public static boolean checkEventExists(String eventName) {
		// Runs the full metadata query on every call; no list is kept.
		return getEventList().contains(eventName);
	}

	/** The names of the events in the metadata store. */
	public static List<String> getEventList() {
		List<String> events = new ArrayList<String>();
		// Matches documents whose names end in .xml in the events folder.
		Iterator<DocumentResult> found = QueryFactory.createDocumentQuery(Platform.getMDSInstance(),
				ConditionFactory.createNameCondition(EVENTS, "%.xml", false)).execute();
		while (found.hasNext()) {
			String path = found.next().getMOName().getAbsoluteName();
			// Strips folder prefix and extension: /notification/ResetPassword.xml gives
			// ResetPassword (from char 14 to length minus 4).
			events.add(path.substring(EVENTS.length(), path.length() - ".xml".length()));
		}
		return events;
	}

	/** The event's metadata: its resolver, static data and parameters. */
	public static EventXMLObject getEvent(String eventName) throws EventException {
		Element root;
		try {
			root = Platform.getMDSInstance().createSession(null, null)
					.getMetadataObject(EVENTS + eventName + ".xml").getDocument().getDocumentElement();
		} catch (MetadataNotFoundException e) {
			throw new EventException(LRB.DEFAULT.getString("IAM-1080035", eventName), e);
		} catch (Exception e) {
			throw new EventException(LRB.DEFAULT.getString("IAM-1080004", eventName), e);
		}
		EventXMLObject event = new EventXMLObject();
		// An absent DOM attribute comes back as an empty string, not null.
		event.setEventType(root.getAttribute("name"));
		event.setResolverName(root.getAttribute("resolver"));
		event.getStaticData().addAll(attributes(root, "StaticData"));
		event.getParams().addAll(attributes(root, "Params"));
		return event;
	}

	private static List<NotificationAttribute> attributes(Element root, String section) {
		List<NotificationAttribute> list = new ArrayList<NotificationAttribute>();
		// getElementsByTagName searches all descendants, so Attribute elements of every matching
		// section anywhere under the root are joined in document order.
		NodeList sections = root.getElementsByTagName(section);
		for (int i = 0; i < sections.getLength(); i++) {
			NodeList items = ((Element) sections.item(i)).getElementsByTagName("Attribute");
			for (int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				NotificationAttribute attribute = new NotificationAttribute();
				attribute.setName(item.getAttribute("name"));
				attribute.setType(item.getAttribute("type"));
				attribute.setEntityName(item.getAttribute("entity"));
				// Only the text true, in any case, sets the flag; a missing or other value reads
				// as false.
				attribute.setRequired(Boolean.parseBoolean(item.getAttribute("required")));
				attribute.setSearchable(Boolean.parseBoolean(item.getAttribute("searchable")));
				list.add(attribute);
			}
		}
		return list;
	}

	/** Whether the system property OIM.DisableAllNotifications is "true". */
	public static boolean isNotificationDisabled() {
		try {
			SystemProperty property = Platform.getService(SystemConfigurationService.class)
					.getSystemProperty(DISABLED_PROPERTY);
			// Case-insensitive, so TRUE also disables; a missing property reads as enabled.
			return property != null && "true".equalsIgnoreCase(property.getPtyValue());
		} catch (Exception e) {
			// A failure to read the property is logged only at FINEST and treated as enabled, so
			// notifications still go out.
			LOGGER.log(Level.FINEST, "IAM-1080061", e);
			return false;
		}
	}

	/** The server's default locale, from the platform's locale settings. */
	public static Locale getDefualtLocale() {
		try {
			return LocaleUtil.getLocaleFromCode(LocaleUtil.getDefaultLocaleCode());
		} catch (Exception e) {
			// Checked failures of the locale lookup are rethrown unchecked with the same message.
			throw new SuperRuntimeException(e.getMessage(), e);
		}
	}

	/** A user's e-mail address and locale, under the user-details keys of the context manager. */
	public static HashMap<String, Object> getUserPreferences(String userLogin) throws UserDetailsNotFoundException {
		HashMap<String, Object> details = new HashMap<String, Object>();
		// Connection and statement close on every path, including the not-found throw.
		try (Connection conn = Platform.getOperationalDS().getConnection();
			 PreparedStatement ps = conn.prepareStatement(
					 "SELECT USR_EMAIL, USR_LOCALE FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)")) {
			// Login is matched case-insensitively; if several users match, only the first row is
			// read.
			ps.setString(1, userLogin);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					// Not a SQLException, so it leaves the method as is rather than being
					// rewrapped below.
					throw new UserDetailsNotFoundException(LRB.DEFAULT.getString("IAM-1080031", userLogin));
				}
				details.put(ContextManager.USERDETAILS.EMAIL.getKey(), rs.getString(1));
				// A null locale column leaves the locale key out of the map instead of storing
				// null.
				if (rs.getString(2) != null) {
					details.put(ContextManager.USERDETAILS.LOCALE.getKey(), LocaleUtil.getLocaleFromCode(rs.getString(2)));
				}
			}
		} catch (SQLException e) {
			// Database failures carry the same message as an unknown user, with the SQL error as
			// cause.
			throw new UserDetailsNotFoundException(LRB.DEFAULT.getString("IAM-1080031", userLogin), e);
		}
		return details;
	}

	/** The login of the user with the e-mail address, or the address when no user has it. */
	public static String getUserLogin(String email) throws UserDetailsNotFoundException {
		try (Connection conn = Platform.getOperationalDS().getConnection();
			 PreparedStatement ps = conn.prepareStatement("SELECT USR_LOGIN FROM USR WHERE UPPER(USR_EMAIL) = UPPER(?)")) {
			ps.setString(1, email);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : email;
			}
		} catch (SQLException e) {
			throw new UserDetailsNotFoundException(LRB.DEFAULT.getString("IAM-1080031", email), e);
		}
	}

	/** Forgets the template's status that notify keeps. */
	public static void flushStatusCacheForTemplate(String templateName) {
		// Key example: template Welcome gives Welcome_Status_NotificationTemplateDetails.
		Cache.getInstance().flushEntry(templateName + "_Status_" + "NotificationTemplateDetails");
	}
}

/*
 * Stores notification templates through Spring's JdbcTemplate over the platform's operational data
 * source. NOTIFICATION_TEMPLATE holds one row per template and NOTIFICATION_LOCALE one row per
 * wording, and the two are linked by NT_KEY. Writes insert or update rows and stamp the matching
 * UPDATE column with the current time. Adding a wording first reads the template with all its
 * wordings, so it can refuse a locale the template already has. Reads go through templates(),
 * which maps template rows and then loads each template's wording rows, filtered by locale when
 * one is given; lookups, searches and paging all build on that list.
 */
package oracle.iam.notification.template;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.notification.exception.InvalidSearchOptionException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationManagementException;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.vo.LocalTemplate;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.notification.vo.SearchResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * The template store over tables NOTIFICATION_TEMPLATE (one row a template) and
 * NOTIFICATION_LOCALE (one row a template's wording in a locale).
 */
public class TemplateServiceImpl implements TemplateService {

	/**
	 * Shared head of every template query; callers append a WHERE or ORDER BY clause, and the row
	 * mapper in templates() reads exactly these columns.
	 */
	private static final String TEMPLATE_COLUMNS =
		"SELECT NT_KEY, NT_NAME, NT_EVENT, NT_DESCRIPTION, NT_STATUS, NT_SNMP, NT_OOTB, NT_UPDATE FROM NOTIFICATION_TEMPLATE";

	/**
	 * Attribute names that modifyTemplate accepts, each paired with its column. Only these keys
	 * reach the SQL, so values under other keys are ignored and column names never come from the
	 * caller.
	 */
	private static final String[][] TEMPLATE_ATTRIBUTES = {
		{ "Description", "NT_DESCRIPTION" }, { "Status", "NT_STATUS" }, { "Eventname", "NT_EVENT" } };

	private static final String[][] LOCALE_ATTRIBUTES = {
		{ "Subject", "NL_SUBJECT" }, { "Shortmessage", "NL_SHORT" }, { "Longmessage", "NL_LONG" },
		{ "Contenttype", "NL_CONTENT_TYPE" }, { "Encoding", "NL_ENCODING" } };

	/**
	 * Builds a new JdbcTemplate on every call, and each statement gets its connection from the
	 * operational data source.
	 */
	private JdbcTemplate jdbc() {
		return new JdbcTemplate(Platform.getOperationalDS());
	}

	@Override
	public long addTemplate(NotificationTemplate template) throws TemplateAlreadyExistsException,
			NotificationManagementException {
		// The template row is inserted first because each wording row needs its generated key;
		// every wording in the collection is then added under that key, using the wording's own
		// locale string.
		long key = insertTemplate(template.getEventname(), template.getTemplatename(), template.getDescription(),
				template.isSnmpsupported(), template.getStatus(), template.isOOTBTemplate());
		for (LocalTemplate local : template.getLocaltemplateCollection().values()) {
			insertLocale(key, local.getLocale(), local.getSubject(), local.getShortmessage(), local.getLongmessage(),
					local.getContenttype(), local.getEncoding());
		}
		return key;
	}

	@Override
	public long addTemplate(String eventName, String templateName, String description, boolean snmpSupported)
			throws TemplateAlreadyExistsException, NotificationManagementException {
		// A template added this way starts Enabled, is not out-of-the-box and has no wording.
		return insertTemplate(eventName, templateName, description, snmpSupported, "Enabled", false);
	}

	private long insertTemplate(String eventName, String templateName, String description, boolean snmp,
			String status, boolean ootb) {
		// The INSERT asks for generated keys, and the KeyHolder receives the new NT_KEY that this
		// method returns.
		KeyHolder key = new GeneratedKeyHolder();
		jdbc().update(conn -> {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO NOTIFICATION_TEMPLATE (NT_NAME, NT_EVENT,"
					+ " NT_DESCRIPTION, NT_STATUS, NT_SNMP, NT_OOTB, NT_UPDATE) VALUES (?, ?, ?, ?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, templateName);
			ps.setString(2, eventName);
			ps.setString(3, description);
			// A null status falls back to Enabled, the same default that NotificationTemplate
			// starts with.
			ps.setString(4, status == null ? "Enabled" : status);
			// Flags are stored as the strings 1 and 0; templates() turns them back into booleans
			// by comparing with 1.
			ps.setString(5, snmp ? "1" : "0");
			ps.setString(6, ootb ? "1" : "0");
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			return ps;
		}, key);
		return key.getKey().longValue();
	}

	@Override
	public long addLocaletoTemplate(long templateId, Locale locale, String subject, String shortMessage,
			String longMessage, String contentType, String encoding)
			throws TemplateNotFoundException, NotificationManagementException {
		NotificationTemplate template;
		try {
			// A null locale loads every wording of the template, so addLocale can tell whether
			// this locale is already present.
			template = lookupTemplate(templateId, null);
		} catch (MultipleTemplateException e) {
			// This variant does not declare MultipleTemplateException, so it is passed on as a
			// NotificationManagementException with the same message.
			throw new NotificationManagementException(e.getMessage(), e);
		}
		return addLocale(template, locale, subject, shortMessage, longMessage, contentType, encoding);
	}

	@Override
	public long addLocaletoTemplate(String templateName, Locale locale, String subject, String shortMessage,
			String longMessage, String contentType, String encoding)
			throws TemplateNotFoundException, MultipleTemplateException, NotificationManagementException {
		return addLocale(lookupTemplate(templateName, null), locale, subject, shortMessage, longMessage,
				contentType, encoding);
	}

	private long addLocale(NotificationTemplate template, Locale locale, String subject, String shortMessage,
			String longMessage, String contentType, String encoding) throws NotificationManagementException {
		// Wordings are keyed by Locale.toString(), for example en_US for Locale.US, so a second
		// wording in the same locale is refused before any row is written.
		if (template.getLocaltemplateCollection().containsKey(locale.toString())) {
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080069",
					template.getTemplatename(), locale));
		}
		long key = insertLocale(template.getId(), locale.toString(), subject, shortMessage, longMessage,
				contentType, encoding);
		// Once the wording row is in, the template's NT_UPDATE is stamped so the template shows
		// when its wording last changed.
		touchTemplate(template.getId());
		return key;
	}

	private long insertLocale(long templateId, String locale, String subject, String shortMessage,
			String longMessage, String contentType, String encoding) {
		KeyHolder key = new GeneratedKeyHolder();
		jdbc().update(conn -> {
			PreparedStatement ps = conn.prepareStatement("INSERT INTO NOTIFICATION_LOCALE (NT_KEY, NL_LOCALE,"
					+ " NL_SUBJECT, NL_SHORT, NL_LONG, NL_CONTENT_TYPE, NL_ENCODING, NL_UPDATE)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
			ps.setLong(1, templateId);
			ps.setString(2, locale);
			ps.setString(3, subject);
			ps.setString(4, shortMessage);
			ps.setString(5, longMessage);
			ps.setString(6, contentType);
			ps.setString(7, encoding);
			ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			return ps;
		}, key);
		return key.getKey().longValue();
	}

	private void touchTemplate(long templateId) {
		jdbc().update("UPDATE NOTIFICATION_TEMPLATE SET NT_UPDATE = ? WHERE NT_KEY = ?",
				new Timestamp(System.currentTimeMillis()), templateId);
	}

	@Override
	public NotificationTemplate lookupTemplate(long templateId, Locale locale)
			throws TemplateNotFoundException, MultipleTemplateException {
		return lookup(TEMPLATE_COLUMNS + " WHERE NT_KEY = ?", templateId, locale);
	}

	@Override
	public NotificationTemplate lookupTemplate(String templateName, Locale locale)
			throws TemplateNotFoundException, MultipleTemplateException {
		return lookup(TEMPLATE_COLUMNS + " WHERE NT_NAME = ?", templateName, locale);
	}

	private NotificationTemplate lookup(String sql, Object id, Locale locale)
			throws TemplateNotFoundException, MultipleTemplateException {
		// Narrows the query's result to exactly one template: none raises
		// TemplateNotFoundException and more than one raises MultipleTemplateException, each
		// message naming the id or name.
		List<NotificationTemplate> found = templates(sql, locale, id);
		if (found.isEmpty()) {
			throw new TemplateNotFoundException(LRB.DEFAULT.getString("IAM-1080020", id));
		}
		if (found.size() > 1) {
			throw new MultipleTemplateException(LRB.DEFAULT.getString("IAM-1080019", id));
		}
		NotificationTemplate template = found.get(0);
		// When a locale is given, a template that exists but has no wording in that locale counts
		// as not found, and the message names both the id and the locale.
		if (locale != null && template.getLocaltemplateCollection().isEmpty()) {
			throw new TemplateNotFoundException(LRB.DEFAULT.getString("IAM-1080020", id + " " + locale));
		}
		return template;
	}

	/** The templates that the query finds, each with its wording in the locale (any when null). */
	private List<NotificationTemplate> templates(String sql, Locale locale, Object... args) {
		// Maps each template row; wordings are attached in a second pass below.
		List<NotificationTemplate> templates = jdbc().query(sql, (rs, row) -> {
			NotificationTemplate t = new NotificationTemplate();
			t.setId(rs.getLong("NT_KEY"));
			t.setTemplatename(rs.getString("NT_NAME"));
			t.setEventname(rs.getString("NT_EVENT"));
			t.setDescription(rs.getString("NT_DESCRIPTION"));
			t.setStatus(rs.getString("NT_STATUS"));
			t.setSnmpsupported("1".equals(rs.getString("NT_SNMP")));
			t.setOOTBTemplate("1".equals(rs.getString("NT_OOTB")));
			t.setLastupdated(rs.getTimestamp("NT_UPDATE"));
			return t;
		}, args);
		for (NotificationTemplate t : templates) {
			// One query per template reads all its wording rows. With a locale, only rows whose
			// NL_LOCALE equals locale.toString() are put in the map, keyed by NL_LOCALE.
			jdbc().query("SELECT * FROM NOTIFICATION_LOCALE WHERE NT_KEY = ?", (ResultSet rs) -> {
				if (locale == null || locale.toString().equals(rs.getString("NL_LOCALE"))) {
					LocalTemplate local = new LocalTemplate();
					local.setId(rs.getLong("NL_KEY"));
					local.setLocale(rs.getString("NL_LOCALE"));
					local.setSubject(rs.getString("NL_SUBJECT"));
					local.setShortmessage(rs.getString("NL_SHORT"));
					local.setLongmessage(rs.getString("NL_LONG"));
					local.setContenttype(rs.getString("NL_CONTENT_TYPE"));
					local.setEncoding(rs.getString("NL_ENCODING"));
					local.setLastupdated(rs.getTimestamp("NL_UPDATE"));
					t.getLocaltemplateCollection().put(local.getLocale(), local);
				}
			}, t.getId());
		}
		return templates;
	}

	@Override
	public long modifyTemplate(long id, HashMap<String, Object> values, Class<?> type)
			throws TemplateNotFoundException, NotificationManagementException {
		// Any class other than LocalTemplate, null included, targets the template table.
		boolean local = LocalTemplate.class.equals(type);
		String table = local ? "NOTIFICATION_LOCALE" : "NOTIFICATION_TEMPLATE";
		String prefix = local ? "NL_" : "NT_";
		// The timestamp is always the first SET item and the first bound value, so the statement
		// stays valid even when no known key is given. Example: for a template with values
		// {Status=Disabled} the statement becomes UPDATE NOTIFICATION_TEMPLATE SET NT_UPDATE = ?,
		// NT_STATUS = ? WHERE NT_KEY = ?.
		StringBuilder sql = new StringBuilder("UPDATE " + table + " SET " + prefix + "UPDATE = ?");
		List<Object> args = new ArrayList<Object>();
		args.add(new Timestamp(System.currentTimeMillis()));
		for (String[] attribute : local ? LOCALE_ATTRIBUTES : TEMPLATE_ATTRIBUTES) {
			// Keys match case-sensitively, so Status is applied but status is skipped.
			if (values.containsKey(attribute[0])) {
				sql.append(", ").append(attribute[1]).append(" = ?");
				args.add(values.get(attribute[0]));
			}
		}
		// The id binds last, to the WHERE placeholder appended below.
		args.add(id);
		try {
			// Zero rows updated means no row has that key.
			if (jdbc().update(sql + " WHERE " + prefix + "KEY = ?", args.toArray()) == 0) {
				throw new TemplateNotFoundException(LRB.DEFAULT.getString("IAM-1080020", id));
			}
		} catch (DataAccessException e) {
			// Database failures are wrapped in an exception whose message names the id.
			throw new NotificationManagementException(LRB.DEFAULT.getString("IAM-1080070", id), e);
		}
		return id;
	}

	@Override
	public long deleteTemplate(long id, Class<?> type) throws TemplateNotFoundException, NotificationManagementException {
		int deleted;
		// For LocalTemplate the id is an NL_KEY and only that one wording is removed; for any
		// other type it is an NT_KEY.
		if (LocalTemplate.class.equals(type)) {
			deleted = jdbc().update("DELETE FROM NOTIFICATION_LOCALE WHERE NL_KEY = ?", id);
		} else {
			// The template's wording rows are deleted before the template row so none are left
			// under a removed key; only the template row count decides whether it was found.
			jdbc().update("DELETE FROM NOTIFICATION_LOCALE WHERE NT_KEY = ?", id);
			deleted = jdbc().update("DELETE FROM NOTIFICATION_TEMPLATE WHERE NT_KEY = ?", id);
		}
		if (deleted == 0) {
			throw new TemplateNotFoundException(LRB.DEFAULT.getString("IAM-1080020", id));
		}
		return id;
	}

	@Override
	public List<NotificationTemplate> searchTemplates(String templateName, String eventName, Locale locale)
			throws NotificationManagementException {
		List<NotificationTemplate> found = new ArrayList<NotificationTemplate>();
		// Both filters use LIKE, so a name must match its pattern as a whole; results come sorted
		// by name.
		for (NotificationTemplate t : templates(TEMPLATE_COLUMNS + " WHERE NT_NAME LIKE ? AND NT_EVENT LIKE ? ORDER BY NT_NAME",
				locale, pattern(templateName), pattern(eventName))) {
			// With a locale, templates lacking a wording in it are dropped; with a null locale
			// every matching template is kept.
			if (locale == null || !t.getLocaltemplateCollection().isEmpty()) {
				found.add(t);
			}
		}
		return found;
	}

	private static String pattern(String text) {
		// Null matches anything, and each * becomes the SQL wildcard %, so User* gives User%.
		return text == null ? "%" : text.replace('*', '%');
	}

	@Override
	public List<SearchResult> searchTemplates(SearchCriteria criteria, long start, long end)
			throws InvalidSearchOptionException {
		// Gets every match in the default order, Templatename ascending, and cuts the page from
		// it.
		List<SearchResult> found = searchTemplates(criteria, null, null, null);
		int from = (int) Math.max(0, start);
		// start and end are zero-based and end is inclusive, with a negative end meaning up to the
		// last match. Example: 10 matches with start 2 and end 4 give subList(2, 5), three
		// results; a start past the list gives an empty list.
		int to = end < 0 ? found.size() : (int) Math.min(found.size(), end + 1);
		return from >= to ? new ArrayList<SearchResult>() : new ArrayList<SearchResult>(found.subList(from, to));
	}

	/**
	 * The templates that meet the criteria, sorted by configParams' SORTEDBY (an attribute name, by
	 * default Templatename) in SORTORDER (DESCENDING, else ascending), rows STARTROW to ENDROW (from
	 * 1; all when not given or ENDROW is -1), each with the attributes of retAttrs (all when null).
	 */
	@Override
	public List<SearchResult> searchTemplates(SearchCriteria criteria, Set<String> retAttrs,
			HashMap<String, Object> configParams, Map<String, Object> resBundleMap) throws InvalidSearchOptionException {
		List<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
		// Every template row is read with all its wordings and then filtered in memory.
		for (NotificationTemplate t : templates(TEMPLATE_COLUMNS + " ORDER BY NT_NAME", null)) {
			HashMap<String, Object> attributes = new HashMap<String, Object>();
			// These six keys are the only attributes that criteria, sorting and retAttrs can name.
			attributes.put("Id", t.getId());
			attributes.put("Templatename", t.getTemplatename());
			attributes.put("Eventname", t.getEventname());
			attributes.put("Description", t.getDescription());
			attributes.put("Status", t.getStatus());
			attributes.put("Lastupdated", t.getLastupdated());
			if (criteria == null || matches(criteria, attributes)) {
				found.add(attributes);
			}
		}
		Map<String, Object> params = configParams == null ? new HashMap<String, Object>() : configParams;
		String sortedBy = params.get("SORTEDBY") == null ? "Templatename" : params.get("SORTEDBY").toString();
		// All rows carry the same keys, so checking the first is enough; with no matches any sort
		// name passes.
		if (!found.isEmpty() && !found.get(0).containsKey(sortedBy)) {
			throw new InvalidSearchOptionException(LRB.DEFAULT.getString("IAM-1080071", sortedBy));
		}
		// Values compare by their natural order, with nulls first when ascending and last when the
		// order is reversed.
		Comparator<HashMap<String, Object>> order = Comparator.comparing(a -> (Comparable<Object>) a.get(sortedBy),
				Comparator.nullsFirst(Comparator.naturalOrder()));
		// Any SORTORDER other than the exact string DESCENDING sorts ascending.
		found.sort("DESCENDING".equals(String.valueOf(params.get("SORTORDER"))) ? order.reversed() : order);
		// STARTROW and ENDROW count from 1 and ENDROW is inclusive: STARTROW 11 and ENDROW 20 over
		// 25 rows give from 10 and to 20, ten rows. A value that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		int from = params.get("STARTROW") == null ? 0 : Math.max(0, Integer.parseInt(params.get("STARTROW").toString()) - 1);
		int end = params.get("ENDROW") == null ? -1 : Integer.parseInt(params.get("ENDROW").toString());
		int to = end < 0 ? found.size() : Math.min(found.size(), end);
		List<SearchResult> page = new ArrayList<SearchResult>();
		for (HashMap<String, Object> attributes : from >= to ? found.subList(0, 0) : found.subList(from, to)) {
			if (retAttrs != null) {
				// Attributes are dropped only after sorting, so a page can be sorted by an
				// attribute it does not return; each map was built for this call, so trimming it
				// affects nothing else.
				attributes.keySet().retainAll(retAttrs);
			}
			page.add(new SearchResult(attributes));
		}
		return page;
	}

	/** Whether the template's attributes meet the criteria: an attribute name, then a value. */
	private static boolean matches(SearchCriteria criteria, Map<String, Object> attributes)
			throws InvalidSearchOptionException {
		Object first = criteria.getFirstArgument();
		Object second = criteria.getSecondArgument();
		// AND and OR join two nested criteria and recurse into them; every other operator falls
		// through to a comparison on one attribute.
		switch (criteria.getOperator()) {
			case AND:
				return matches((SearchCriteria) first, attributes) && matches((SearchCriteria) second, attributes);
			case OR:
				return matches((SearchCriteria) first, attributes) || matches((SearchCriteria) second, attributes);
			default:
		}
		// A criterion naming an unknown attribute is refused rather than treated as no match.
		if (!attributes.containsKey(first)) {
			throw new InvalidSearchOptionException(LRB.DEFAULT.getString("IAM-1080071", first));
		}
		// Values compare as text regardless of case, and a null value becomes the string null.
		// Example: Status EQUAL enabled matches a template whose status is Enabled.
		String value = String.valueOf(attributes.get(first));
		switch (criteria.getOperator()) {
			case EQUAL:
				return value.equalsIgnoreCase(String.valueOf(second));
			case NOT_EQUAL:
				return !value.equalsIgnoreCase(String.valueOf(second));
			case BEGINS_WITH:
				return value.toLowerCase().startsWith(String.valueOf(second).toLowerCase());
			default:
				// Any operator other than these three is refused.
				throw new InvalidSearchOptionException(LRB.DEFAULT.getString("IAM-1080071", criteria.getOperator()));
		}
	}
}

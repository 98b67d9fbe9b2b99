/*
 * Holds the fixed string values that the notification component shares: map keys for events,
 * locale templates, message settings and searches, language and country names, locale codes,
 * comparison operator names and database error codes. Each one is a public static final String
 * with a literal value, so the compiler copies the text into every class that reads it. After a
 * value changes, each of those classes must be recompiled, or it keeps the old text.
 */
package oracle.iam.notification.impl.util;

/**
 * System wide constants used in Notificaiton component.
 */
public class Constants {

	// Notification Entity Type
	public static final String NOTIFICATION = "NOTIFICATION";
	public static final String MODIFY = "MODIFY";

	/**
	 * These keys are lower case, unlike most keys here, and String.equals is case-sensitive, so
	 * their exact spelling must be kept.
	 */
	public static final String USR_LOCALE = "usr_locale";
	public static final String USR_TIMEZONE = "usr_timezone";
	/**
	 * These two values use the dotted form of Java system property names; user.language is a
	 * standard JVM property.
	 */
	public static final String USER_LANGUAGE = "user.language";
	public static final String USER_REGION = "user.region";

	/** the keys used to access the available events map */
	public static final String AVAIL_EVENT = "AVAIL_EVENT";
	/**
	 * This has the same text as EVENT_NAME further down, so either constant reaches the same map
	 * entry.
	 */
	public static final String EVENTNAME = "EVENTNAME";

	// LOCALE_DETAIL user defined constants
	public static final String LOCALE_DETAIL = "LOCALE_DET";
	public static final String LOCALE_TEMPLATE1 = "LOCALE_TEMPLATE1";

	public static final String VALUE_CHANGE = "VALUE_CHANGE";
	public static final String STATIC_DATA = "STATIC_DATA";

	public static final String RESOURCE = "resource";
	public static final String RES = "RES";

	/**
	 * These three spellings are distinct strings, so an equality test against one never matches
	 * the others.
	 */
	public static final String ORGAIZATION = "orgaization";
	public static final String ORGAISATIOM = "orgaisation";
	public static final String ORGANISATION = "organisation";
	public static final String ORG = "ORG";
	public static final String USER_GROUP = "usergroup";
	public static final String USRGP = "USRGP";

	public static final String SELECTED_DATA = "SELECTED_DATA";

	// VALUE_CHANGE user defined constants

	public static final String VALUE_CHANGE_RES = "VALUE_CHANGE_RES";
	/**
	 * Each VALUE_CHANGE_ key is VALUE_CHANGE plus an underscore and one of the short codes above:
	 * RES, STATIC_DATA, ORG or USRGP.
	 */
	public static final String VALUE_CHANGE_STATIC_DATA = "VALUE_CHANGE_STATIC_DATA";
	public static final String VALUE_CHANGE_ORG = "VALUE_CHANGE_ORG";
	public static final String VALUE_CHANGE_USRGP = "VALUE_CHANGE_USRGP";

	public static final String ENGLISH = "ENGLISH";
	public static final String FRENCH = "FRENCH";
	public static final String GERMAN = "GERMAN";
	public static final String ITALIAN = "ITALIAN";
	public static final String JAPANESE = "JAPANESE";
	public static final String KOREAN = "KOREAN";
	public static final String CHINESE = "CHINESE";
	public static final String SIMPLIFIED_CHINESE = "SIMPLIFIED_CHINESE";
	public static final String TRADITIONAL_CHINESE = "TRADITIONAL_CHINESE";

	public static final String FRANCE = "FRANCE";
	public static final String GERMANY = "GERMANY";
	public static final String ITALY = "ITALY";
	public static final String JAPAN = "JAPAN";
	public static final String KOREA = "KOREA";
	public static final String CHINA = "CHINA";
	public static final String PRC = "PRC";
	public static final String TAIWAN = "TAIWAN";
	public static final String UK = "UK";
	public static final String US = "US";
	public static final String CANADA = "CANADA";
	public static final String CANADA_FRENCH = "CANADA_FRENCH";

	// Locale specific template related constants

	public static final String TEMPLATENAME = "TEMPLATENAME";
	/**
	 * These template field keys are upper case, while the message setting keys below use
	 * capitalised words such as Shortmessage, so the two sets stay distinct even where they name
	 * similar fields.
	 */
	public static final String DESCRIPTIONTEXT = "DESCRIPTIONTEXT";
	public static final String MESSAGESUBJECT = "MESSAGESUBJECT";
	public static final String TYPE = "TYPE";
	public static final String SHORTMESSAGEBODY = "SHORTMESSAGEBODY";
	public static final String LONGMESSAGEBODY = "LONGMESSAGEBODY";
	public static final String ENCODING = "ENCODING";
	public static final String LASTUPDATED = "LASTUPDATED";
	public static final String PERSONAL = "PERSONAL";
	public static final String ADDITIONAL_PERSONAL = "ADDITIONAL_PERSONAL";
	public static final String MESSAGE_SETTING_BY_LOCALE = "MESSAGE_SETTING_BY_LOCALE";

	// For Message Setting
	public static final String SHORTMESSAGEKEY = "Shortmessage";
	public static final String LONGMESSAGEKEY = "Longmessage";
	public static final String SUBJECTKEY = "Subject";
	public static final String DESCRIPTIONKEY = "Description";
	public static final String NOTIFICAITON_TEMPLATE_LASTUPDATED = "Lastupdated";
	public static final String EVENTNAMEKEY = "Eventname";
	public static final String ENCODINGKEY = "Encoding";
	public static final String CONTENTTYPE = "Contenttype";

	// Operation action related constants

	public static final String STEP1 = "STEP1";
	public static final String STEP2 = "STEP2";

	public static final String LOC_NAME = "LOC_NAME";
	public static final String LOCALE_TEMPLATE = "LOCALE_TEMPLATE";

	// operation name
	public static final String OPERATION = "operation";
	/**
	 * This has the same value as EVENTNAME. MESSAGE_SUBJECT is SUBJECT, which differs in case from
	 * the Subject used by SUBJECTKEY.
	 */
	public static final String EVENT_NAME = "EVENTNAME";
	public static final String MESSAGE_SUBJECT = "SUBJECT";

	public static final String STATUS = "STATUS";
	public static final String ENABLED = "Enabled";
	public static final String DISABLED = "Disabled";

	// Search related constants
	public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
	public static final String SEARCH_SORTEDBY = "SORTEDBY";
	public static final String NOTIFICATION_TEMPLATE = "Notification Temmplate";
	public static final String SEARCH_SORTORDER = "SORTORDER";
	/**
	 * The start and end row values carry a SEARCH_ prefix, while SORTEDBY and SORTORDER do not, so
	 * for the sort keys the constant name and its text differ.
	 */
	public static final String SEARCH_ENDROW = "SEARCH_ENDROW";
	public static final String SEARCH_STARTROW = "SEARCH_STARTROW";
	public static final String SEARCH = "SEARCH";
	public static final String TEMPLATE_NAME_ = "templateName";

	// For Message Setting Detail
	public static final String LOCALE_NAME = "LOCALE_NAME";
	public static final String RESOURCESLOOKUP = "RESOURCESLOOKUP";
	public static final String ORGN = "ORGN";
	public static final String USERGROUP = "USERGROUP";
	public static final String LOCALE = "LOCALE";

	// Operators
	public static final String COMPARATOR_EQUALS = "equals";

	/**
	 * Most operator names join words with underscores, but the before and after negations below
	 * use a space, so text built by joining not_ and before would not match COMPARATOR_NOT_BEFORE.
	 */
	public static final String COMPARATOR_NOT_EQUALS = "not_equals";

	public static final String COMPARATOR_BEFORE = "before";
	public static final String COMPARATOR_NOT_BEFORE = "not before";
	public static final String COMPARATOR_AFTER = "after";
	public static final String COMPARATOR_NOT_AFTER = "not after";
	public static final String COMPARATOR_CONTAINS = "contains";

	public static final String COMPARATOR_DOES_NOT_CONTAINS = "not_contains";

	public static final String COMPARATOR_BEGINS_WITH = "begins_with";

	public static final String COMPARATOR_DOES_NOT_BEGINS_WITH = "not_begins_with";
	public static final String COMPARATOR_ENDS_WITH = "ends_with";

	public static final String COMPARATOR_DOES_NOT_ENDS_WITH = "not_ends_with";
	public static final String COMPARATOR_IS_PRESENT = "present";
	public static final String COMPARATOR_IS_NOT_PRESENT = "not_present";

	// For Client side local
	public static final String SIMP_CHINESE = "Simplified~Chinese";

	/**
	 * Display names join words with a tilde, and each one pairs by name with a locale code below;
	 * for example, TRAD_CHINESE pairs with LOCALE_TRAD_CHINESE, which is zh_TW.
	 */
	public static final String TRAD_CHINESE = "Traditional~Chinese";

	public static final String BRAZILIAN_PROTUGUESE = "Brazilian~Portuguese";

	public static final String FRENCH_CANADIAN = "French~Canadian";

	/**
	 * These codes are in the language_COUNTRY form that java.util.Locale.toString produces, such
	 * as fr_CA for French as used in Canada.
	 */
	public static final String LOCALE_FRENCH_CANADIAN = "fr_CA";
	public static final String LOCALE_SIMP_CHINESE = "zh_CN";
	public static final String LOCALE_TRAD_CHINESE = "zh_TW";
	public static final String LOCALE_BRAZILIAN_PROTUGUESE = "pt_BR";

	public static final String EMAIL = "Email";

	// Error Code
	public static final String DATABASE_LENGTH_ERROR_CODE = "ORA-01461";
	/**
	 * ORA-00001 is the database code for a unique-constraint violation, which arises when a row
	 * duplicates an existing key. ORA-01461 above arises when a value too long for its column type
	 * is bound.
	 */
	public static final String DATABASE_INTEGRITY_ERROR_CODE = "ORA-00001";

}

/*
 * Copies users and organizations from the identity services' attribute-based objects into this
 * package's User and Organization, reading each attribute by its constant id and coercing it
 * through getAttribute. The list converters map one to one, so a null element in the input yields
 * a null element in the output.
 */
package oracle.iam.oimcommon.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.User;

/** Turns the identity services' users and organizations (attribute maps) into the risk and certification value objects. */
public class ValueObjectsConverter {

	/** The value as the type: numbers and booleans parsed from their text, others cast. */
	public static <T> T getAttribute(Object value, Class<T> type) {
		// A null stays null, and a value already of the type is returned unchanged without any
		// text conversion.
		if (value == null || type.isInstance(value)) {
			return type.cast(value);
		}
		String text = value.toString();
		// Long.valueOf and Integer.valueOf throw NumberFormatException on text such as "12.0" or
		// "".
		if (type == Long.class) {
			return type.cast(Long.valueOf(text));
		}
		if (type == Integer.class) {
			return type.cast(Integer.valueOf(text));
		}
		if (type == Boolean.class) {
			// "1" or "true" in any case becomes true; "0", "yes" and all other text become false.
			return type.cast(Boolean.valueOf("1".equals(text) || Boolean.parseBoolean(text)));
		}
		// Any other type gets the value's text, so the cast succeeds only for String and throws
		// ClassCastException otherwise.
		return type.cast(text);
	}

	/** The user with its attributes; those named in udfAttributes also go to its map of user-defined fields. */
	public static User convertUser(oracle.iam.identity.usermgmt.vo.User oimUser, Set<String> udfAttributes) {
		if (oimUser == null) {
			return null;
		}
		User user = new User();
		user.setId(getAttribute(oimUser.getEntityId(), Long.class));
		user.setUserName(string(oimUser, UserManagerConstants.AttributeName.USER_LOGIN.getId()));
		user.setFirstName(string(oimUser, UserManagerConstants.AttributeName.FIRSTNAME.getId()));
		user.setLastName(string(oimUser, UserManagerConstants.AttributeName.LASTNAME.getId()));
		user.setMiddleName(string(oimUser, UserManagerConstants.AttributeName.MIDDLENAME.getId()));
		user.setEmail(string(oimUser, UserManagerConstants.AttributeName.EMAIL.getId()));
		user.setPhoneNumber(string(oimUser, UserManagerConstants.AttributeName.PHONE_NUMBER.getId()));
		user.setCommonName(string(oimUser, UserManagerConstants.AttributeName.COMMONNAME.getId()));
		user.setEmployeeType(string(oimUser, UserManagerConstants.AttributeName.EMPTYPE.getId()));
		user.setOrganizationId(getAttribute(oimUser.getAttribute(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()), Long.class));
		user.setManagerId(getAttribute(oimUser.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId()), Long.class));
		// Goes through the Boolean rule, so an ACCOUNT_STATUS of "1" makes accountLocked true.
		user.setAccountLocked(getAttribute(oimUser.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId()), Boolean.class));
		Object start = oimUser.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		// Kept only when it already is a Date; text is not parsed and leaves hireDate null.
		user.setHireDate(start instanceof Date ? (Date) start : null);
		String status = string(oimUser, UserManagerConstants.AttributeName.STATUS.getId());
		// Matches a constant by name, ignoring case; a null or unknown status leaves the status
		// unset.
		for (User.UserStatus s : User.UserStatus.values()) {
			if (s.name().equalsIgnoreCase(status)) {
				user.setStatus(s);
			}
		}
		// With null udfAttributes no map is set; otherwise every given name gets a key, even when
		// its attribute is null.
		if (udfAttributes != null) {
			Map<String, Object> udfs = new HashMap<String, Object>();
			for (String name : udfAttributes) {
				udfs.put(name, oimUser.getAttribute(name));
			}
			user.setUdfMap(udfs);
		}
		return user;
	}

	public static List<User> convertUsers(List<oracle.iam.identity.usermgmt.vo.User> oimUsers, Set<String> udfAttributes) {
		List<User> users = new ArrayList<User>();
		for (oracle.iam.identity.usermgmt.vo.User oimUser : oimUsers) {
			users.add(convertUser(oimUser, udfAttributes));
		}
		return users;
	}

	public static Organization convertOrganization(oracle.iam.identity.orgmgmt.vo.Organization oimOrg) {
		if (oimOrg == null) {
			return null;
		}
		Organization org = new Organization();
		org.setId(getAttribute(oimOrg.getEntityId(), Long.class));
		org.setName(getAttribute(oimOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId()), String.class));
		org.setParentId(getAttribute(oimOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()), Long.class));
		return org;
	}

	public static List<Organization> convertOrganizations(List<oracle.iam.identity.orgmgmt.vo.Organization> oimOrgs) {
		List<Organization> orgs = new ArrayList<Organization>();
		for (oracle.iam.identity.orgmgmt.vo.Organization oimOrg : oimOrgs) {
			orgs.add(convertOrganization(oimOrg));
		}
		return orgs;
	}

	private static String string(oracle.iam.identity.usermgmt.vo.User user, String name) {
		return getAttribute(user.getAttribute(name), String.class);
	}
}

package oracle.iam.wsschema.model.common.policy;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PolicyTypeList.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="PolicyTypeList"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="AccountActivate"/&gt;
 *     &lt;enumeration value="AccountCreate"/&gt;
 *     &lt;enumeration value="AccountDeactivate"/&gt;
 *     &lt;enumeration value="AttributeModify"/&gt;
 *     &lt;enumeration value="IdentityDelete"/&gt;
 *     &lt;enumeration value="PasswordReset"/&gt;
 *     &lt;enumeration value="RoleAssign"/&gt;
 *     &lt;enumeration value="RoleCreate"/&gt;
 *     &lt;enumeration value="RoleDelete"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "PolicyTypeList")
@XmlEnum
public enum PolicyTypeList {

	@XmlEnumValue("AccountActivate")
	ACCOUNT_ACTIVATE("AccountActivate"),
	@XmlEnumValue("AccountCreate")
	ACCOUNT_CREATE("AccountCreate"),
	@XmlEnumValue("AccountDeactivate")
	ACCOUNT_DEACTIVATE("AccountDeactivate"),
	@XmlEnumValue("AttributeModify")
	ATTRIBUTE_MODIFY("AttributeModify"),
	@XmlEnumValue("IdentityDelete")
	IDENTITY_DELETE("IdentityDelete"),
	@XmlEnumValue("PasswordReset")
	PASSWORD_RESET("PasswordReset"),
	@XmlEnumValue("RoleAssign")
	ROLE_ASSIGN("RoleAssign"),
	@XmlEnumValue("RoleCreate")
	ROLE_CREATE("RoleCreate"),
	@XmlEnumValue("RoleDelete")
	ROLE_DELETE("RoleDelete");
	/**
	 * This holds the XML spelling of the constant, which is case-sensitive. For example,
	 * "AccountCreate" maps to ACCOUNT_CREATE.
	 */
	private final String value;

	PolicyTypeList(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matching is exact and case-sensitive, so "accountcreate" finds nothing. Any miss, including
	 * null, throws IllegalArgumentException with the input as the message.
	 */
	public static PolicyTypeList fromValue(String v) {
		for (PolicyTypeList c : PolicyTypeList.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}

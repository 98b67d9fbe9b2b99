/*
 * Holds the string constants for the SAP SoD transformation code. They cover dotted
 * entity-and-attribute labels, map keys for child-form and entitlement lists, and duty type names.
 * They also cover SAP role and profile form names, form-name fragments, attribute labels, lookup
 * names and a request model name. The class has no behavior, and every member is a public static
 * final String.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.transformation;

public class SGILTransformConstants {
	/* Common */
	public static final String PROCESS_INSTANCE_KEY = "Process Instance.Key";
	/**
	 * The dotted values pair an entity name with one of its attributes, for example the Parent
	 * Form entity with its Key attribute.
	 */
	public static final String PARENT_FORM_KEY = "Parent Form.Key";
	public static final String PROCESS_DEFINITION_TYPE = "Process Definition.Type";
	public static final String STRUCTURE_UTILITY_KEY = "Structure Utility.Key";
	public static final String STRUCTURE_UTILITY_TABLENAME = "Structure Utility.Table Name";
	public static final String LOOKUP_DECODE = "Lookup Definition.Lookup Code Information.Decode";
	public static final String LOOKUP_CODE = "Lookup Definition.Lookup Code Information.Code Key";
	public static final String CONNECTORITRESKEY = "Connector IT Resource.Key";
	public static final String CHILD_FORMS_LIST = "ChildFormsList";
	public static final String ENTITLEMENT_FIELDS_LIST = "EntitlementFieldsList";
	public static final String TARGETSYSTEMUSERS = "Target System User";

	/**
	 * Duty type names that tell role duties apart from profile duties.
	 */
	public static final String DUTYTYPE_ROLE = "Role";
	public static final String DUTYTYPE_PROFILE = "Profile";

	public static final String SPD_FIELD_NAME = "spd_field_name";
	public static final String SVP_FIELD_VALUE = "svp_field_value";

	public static final String SYSTEM_NAME = "_SYSTEMNAME";

	/**
	 * Role and profile each have a parent and a child form, and each of those has a process and an
	 * object variant, giving eight form names.
	 */
	public static final String ROLE_CHILD_OBJECT = "SAP Role Child Object Form";
	public static final String ROLE_CHILD_PROCESS = "SAP Role Child Process Form";
	public static final String ROLE_PARENT_PROCESS = "SAP Role Process Form";
	public static final String ROLE_PARENT_OBJECT = "SAP Role Object Form";

	public static final String PROFILE_CHILD_PROCESS = "SAP Profile Child Process Form";
	public static final String PROFILE_CHILD_OBJECT = "SAP Profile Child Object Form";
	public static final String PROFILE_PARENT_PROCESS = "SAP Profile Process Form";
	public static final String PROFILE_PARENT_OBJECT = "SAP Profile Object Form";

	/**
	 * Short name fragments for the role and profile child process forms, with separate fragments
	 * for the dummy child forms.
	 */
	public static final String PROFILE_CHILD_PROCESS_FORM = "_PRO";
	public static final String ROLE_CHILD_PROCESS_FORM = "_SAPRL";
	public static final String PROFILE_DUMMY_CHILD_PROCESS_FORM = "PC_P";
	public static final String ROLE_DUMMY_CHILD_PROCESS_FORM = "RC_P";

	public static final String ROLE_SYSTEM_NAME = "Role System Name";
	public static final String ROLE_ATTR_NAME = "Role Name";
	public static final String PROFILE_SYSTEM_NAME = "Profile System Name";
	public static final String PROFILE_ATTR_NAME = "Profile Name";

	/**
	 * Names of lookups and lookup entries, kept as exact strings including their spaces and letter
	 * case.
	 */
	public static final String CONFIGURATION_LOOKUP_CODE = "SOD Configuration lookup";
	public static final String SYSTEMS_LOOKUP_CODE = "Systems Lookup";
	public static final String ROLENAME_LOOKUP_CODE = "Role name";
	public static final String PROFILENAME_LOOKUP_CODE = "Profile name";

	public static final String CUA_CONNECTOR = "is CUA Enabled";

	public static final String REQUEST_MODEL_PROVISION_ENTITLEMENT = "Provision Entitlement";

}

/*
 * SQL text for prepared statements, kept as static string constants, that copies identity data
 * into certification snapshot tables, records reviewer decisions, task actions and history, writes
 * risk values back to the USG, OIU, ENT_ASSIGN, USR and CATALOG tables, and reads the latest
 * snapshots. Most statements use positional ? markers, which must be bound in the order the
 * columns are listed. Several INSERTs take ENTITY_ID from a sequence rather than a marker. Some
 * statements use :name markers, and some end in an open IN or "ENTITY_TYPE =" clause, so callers
 * must expand or finish that text before executing it.
 */
package oracle.iam.certification.dao.jpa;

import oracle.iam.certification.vo.CertificationConstants;

public class DaoQueriesJDBC {
	/**
	 * Seventy columns match seventy markers written as seven rows of ten: id binds at 1 and
	 * account_locked at 70. A new column needs both a name here and one more marker, or every
	 * later index shifts.
	 */
	public static final String INSERT_IDCUSER = "insert into certs_user (id, iam_user_id, "
			+ "summary_risk, role_summary_risk,"
			+ "account_summary_risk, entitlement_summary_risk,"
			+ "userName, firstName, lastName, middleName, street, city,"
			+ "stateOrProvince, zipOrPostalCode, countryOrRegion, fax, phone, extension,"
			+ "comments, suspendedDate, userData, startDate, endDate, employeeId,"
			+ "employeeType, createUser, createDate, updateDate, serviceDeskTicketNumber, deleteddate,"
			+ "customProperty1, customProperty2,  customProperty3, customProperty4, customProperty5,"
			+ "customProperty6,  customProperty7,  customProperty8, customProperty9, customProperty10,"
			+ "customProperty11, customProperty12,  customProperty13, customProperty14, customProperty15,"
			+ "customProperty16,  customProperty17,  customProperty18, customProperty19, customProperty20,"
			+ "updateUser, mobile, pager, title, primaryEmail, secondaryEmail, officeName, description,"
			+ "manager, businessApprover, technicalApprover, delegate, jobCodes, user_location,"
			+ "organization_name, department, generation_qualifier, id_status, common_name, account_locked)"
			+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
			+ "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * All twelve values are bound by the caller, ENTITY_ID included at index 6;
	 * PHASE_DECISION_CONFLICT is index 12.
	 */
	public static final String INSERT_IDCERTUSER = "INSERT INTO CERTD_USER "
			+ "  (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
			+ "  ENTITY_ID,LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
			+ "  CERTIFICATION_DATE, PHASE_DECISION_CONFLICT)VALUES (?, ?, "
			+ "?, ?, ?, ?, ?, ?, ?, ? , ?, ?)";

	/**
	 * Twenty-six columns: ID binds at 1, IAM_ROLE_ID at 2 and role_category_name at 26.
	 */
	public static final String INSERT_IDCROLE = "INSERT INTO CERTS_ROLE "
			+ "  (ID, IAM_ROLE_ID, roleName, roleDescription, roleComments, "
			+ "  department, startDate, endDate, jobCode, serviceDeskTicketNumber, "
			+ "  item_risk, businessApprover, technicalApprover, USERASSOCIATIONBUAPPROVER, USERASSOCIATIONTECHAPPROVER, "
			+ "  createUser, updateUser, createDate, updateDate, AUDIT_OBJECTIVE, "
			+ "  entity_display_name,entity_type,category,data_owner, data_level, role_category_name)"
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "       ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
			+ "       ?, ?, ?, ?, ?, ?)";

	/**
	 * The sequence fills ENTITY_ID, so the first bound index is CERT_ID. INSERT_IDCROLEMEMBER
	 * writes to the same table but has the caller bind ENTITY_ID itself.
	 */
	public static final String INSERT_IDCUSERROLE = "INSERT INTO CERTDS_USER_ROLE_ASGN"
			+ "(ENTITY_ID, CERT_ID, USER_ID, ROLE_ID, CERTIFIED, COMMENTS, CERTIFICATION_DATE, SUMMARY_RISK,"
			+ "OPEN_SOD_VIOLATION,LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, REQUESTER_LOGIN,"
			+ "REQUEST_KEY, REQUEST_DATE, URA_ITEM_RISK, LAST_CERT_RISK, PROV_MECH_RISK, LAST_ACTION,"
			+ "LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID, CERTIFIED_BY)"
			+ "VALUES (CERTDS_USER_ROLE_ASGN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Thirty-five columns. OPEN_SOD_VIOLATION binds at 5, before LAST_CERTIFICATION_DECISION at 6,
	 * and CERTS_APP_INST_ID is the last, at 35.
	 */
	public static final String INSERT_IDCACCOUNT = "INSERT INTO CERTS_ACCOUNT"
			+ "(ID, IAM_ACCOUNT_ID, ITEM_RISK, SUMMARY_RISK, "
			+ "OPEN_SOD_VIOLATION, LAST_CERTIFICATION_DECISION,"
			+ "PROVISIONED_BY_MECH, PROV_BY, ACCESS_POLICY_NAME, "
			+ "REQUESTER_LOGIN, REQUEST_KEY, REQUEST_DATE,"
			+ "ACCOUNT_NAME, DESCRIPTION, DOMAIN, COMMENTS, SUSPENDED, ACCOUNT_LOCKED, "
			+ "CREATEUSER, UPDATEUSER,"
			+ "CREATEDATE, UPDATEDATE, ACCOUNTTYPE_ID,"
			+ "ENDPOINT_NAME, ENDPOINT_ID, AUDIT_OBJECTIVE, CATEGORY,"
			+ "DATA_OWNER, ENTITY_DISPLAY_NAME, ENTITY_TYPE, LAST_CERT_RISK, PROV_MECH_RISK,"
			+ "NAMESPACEKEY, NAMESPACE_NAME," 
			+ "CERTS_APP_INST_ID)"
			+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The sequence fills ENTITY_ID, leaving twelve binds from CERT_ID at 1 to PARENT_ENTITY_ID at
	 * 12. UPDATE_USER_ACCT later matches on that parent id to decide all of a parent's account
	 * rows at once.
	 */
	public static final String INSERT_IDCUSERACCOUNT = "INSERT INTO CERTD_USER_ACCT"
			+ "(ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, CERTIFIED, COMMENTS, CERTIFICATION_DATE, "
			+ "STATE, CERTIFIED_BY,"
			+ "LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID)VALUES "
			+ "(CERTD_USER_ACCT_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Twenty-nine columns. LAST_CERTIFICATION_DECISION (11) comes before OPEN_SOD_VIOLATION (12),
	 * the reverse of INSERT_IDCACCOUNT. SHORT_DESCRIPTION (19) comes before GLOSSARY_DEF (20), the
	 * reverse of INSERT_IDCPOLICYATTRIBUTE. Binding code copied from either of those must be
	 * reordered.
	 */
	public static final String INSERT_IDCACCOUNTATTRIBUTE = "INSERT INTO "
			+ "CERTS_ACCT_ENT_ASGN(ID, PARENT_ID, ACCOUNT_ID,"
			+ "ATTRIBUTE_ID, ATTRIBUTE_VALUE,"
			+ "IAM_ATTR_VAL_ID, UPDATEDATE, HIGH_PRIVILEGED,"
			+ "ITEM_RISK,SUMMARY_RISK,"
			+ "LAST_CERTIFICATION_DECISION,OPEN_SOD_VIOLATION, PROVISIONED_BY_MECH, PROV_BY,"
			+ "ACCESS_POLICY_NAME, REQUESTER_LOGIN,"
			+ "REQUEST_KEY, REQUEST_DATE,"
			+ "SHORT_DESCRIPTION, GLOSSARY_DEF,"
			+ "AUDIT_OBJECTIVE, DATA_OWNER, CATEGORY, "  
			+ "ENTITY_TYPE,"
			+ "LAST_CERT_RISK, PROV_MECH_RISK, ENT_DEFN_ID,"  
			+ "ATTRIBUTE_NAME, ATTRIBUTE_LABEL"  
			+ " ) "
			+ "VALUES "
			+ " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )";

	/**
	 * The sequence fills ENTITY_ID. Thirteen binds follow: ACCOUNT_ATTRIBUTE_ID at 4 and
	 * PARENT_ENTITY_ID at 13, the key that UPDATE_ACCT_ENTASGN matches on.
	 */
	public static final String INSERT_IDCUSERACCOUNTATTRIBUTE = "INSERT INTO CERTD_ACCT_ENT_ASGN "
			+ " (ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CERTIFIED, " 
			+ " COMMENTS, CERTIFIED_BY, CHANGED_SINCE_LAST, CERTIFICATION_DATE, " 
			+ " LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID)"
			+ "VALUES (CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL, " 
			+ " ?,?,?,?,?,?,?,?,?,?, " 
			+ " ?,?,?)";
	
	/**
	 * Seventeen columns, in the same list and order as INSERT_IDC_APPLICATION_INSTANCE, so one
	 * binder serves both; the two differ only in whitespace.
	 */
	public static final String INSERT_IDCENDPOINT = "INSERT INTO CERTS_APP_INST "
			+ " (ID, IAM_ENDPOINT_ID, ENDPOINT_NAME, NAMESPACE_NAME, DESCRIPTION, " 
			+ "  CREATEUSER, CREATEDATE, UPDATEUSER, UPDATEDATE, ITEM_RISK, "  
			+ "  RISK_UPDATE_DATE, NAMESPACE_ID, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME, ENTITY_TYPE, " 
			+ "  CATEGORY, DATA_OWNER)" 
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " 
			+ "?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Binds 1 to 6 set the decision fields and bind 7 is the parent id. The CERTIFIED IS NULL
	 * guard keeps children that already have a decision. Example: a parent with three rows, one
	 * certified, gets two rows updated, and a repeat run updates zero.
	 */
	public static String UPDATE_USERROLEASGN = "UPDATE CERTDS_USER_ROLE_ASGN\n" 
			+ "SET LAST_ACTION = ?,\n" 
			+ "CERTIFIED = ? , \n" 
			+ "STATUS_END_DATE = ?,\n" 
			+ "COMMENTS = ?,\n" 
			+ "CERTIFICATION_DATE = ?,\n" 
			+ "CERTIFIED_BY = ?\n" 
			+ "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";
	
	/**
	 * Same as UPDATE_USERROLEASGN, except that STATE takes index 7, which moves PARENT_ENTITY_ID
	 * to 8.
	 */
	public static String UPDATE_USER_ACCT = "UPDATE CERTD_USER_ACCT\n"
			+ "SET LAST_ACTION = ?,\n" 
			+ "CERTIFIED = ? , \n" 
			+ "STATUS_END_DATE = ?,\n" 
			+ "COMMENTS = ?,\n" 
			+ "CERTIFICATION_DATE = ?,\n" 
			+ "CERTIFIED_BY = ?,\n" 
			+ "STATE = ?\n" 
			+ "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";
	
	/**
	 * Has the same seven-bind layout as UPDATE_USERROLEASGN, so the same binding sequence works
	 * for both.
	 */
	public static String UPDATE_ACCT_ENTASGN = "UPDATE CERTD_ACCT_ENT_ASGN\n"
			+ "SET LAST_ACTION = ?,\n" 
			+ "CERTIFIED = ? , \n" 
			+ "STATUS_END_DATE = ?,\n" 
			+ "COMMENTS = ?,\n" 
			+ "CERTIFICATION_DATE = ?,\n" 
			+ "CERTIFIED_BY = ?\n" 
			+ "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";
	
	/**
	 * Has no CERTIFIED guard, so it overwrites the row found by ENTITY_ID (bind 6) whatever that
	 * row holds; WORKS_FOR_ME is 1 and CERTIFICATION_DATE is 5.
	 */
	public static String UPDATE_CERT_USER = "UPDATE CERTD_USER\n" 
			+ "SET\n" 
			+ "WORKS_FOR_ME = ?,\n" 
			+ "LAST_ACTION = ?, \n" 
			+ "COMMENTS = ?,\n" 
			+ "CERTIFIED_BY= ?,\n" 
			+ "CERTIFICATION_DATE= ?\n" 
			+ "WHERE\n" 
			+ "ENTITY_ID = ?";
	
	/**
	 * Thirteen columns; the two concatenated marker pieces form a single list, with ID at 1 and
	 * CERTS_APP_INST_ID at 13.
	 */
	public static final String INSERT_IDCPOLICY = "INSERT INTO CERTS_POLICY "
			+ "   (ID, IAM_POLICY_ID, NAMESPACE_ID, ENDPOINT_ID, "
			+ "   POLICY_NAME, DESCRIPTION, COMMENTS, CREATE_USER, "
			+ "   CREATE_DATE,ITEM_RISK,SUMMARY_RISK,LAST_CERTIFICATION_DECISION,"
			+ "CERTS_APP_INST_ID)"
			+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, ?, ? )";

	/**
	 * Nineteen columns; GLOSSARY_DEF binds at 12, before SHORT_DESCRIPTION at 13.
	 */
	public static final String INSERT_IDCPOLICYATTRIBUTE = "INSERT INTO CERTS_POL_ENT_DEFN "
			+ "   (ID, PARENT_ID, POLICY_ID, ATTRIBUTE_ID, "
			+ "   ATTRIBUTE_VALUE, HIGH_PRIVILEGED,UPDATE_DATE,ITEM_RISK, "
			+ "   SUMMARY_RISK,LAST_CERTIFICATION_DECISION,IAM_ATTR_VAL_ID, GLOSSARY_DEF, SHORT_DESCRIPTION, "
			+ "   AUDIT_OBJECTIVE,ENTITY_TYPE,CATEGORY,DATA_OWNER,"
            + "   ATTRIBUTE_NAME, ATTRIBUTE_LABEL)"
            + " VALUES ( ?, ?, ?, ?, "
			+ " ?, ?, ?, ?, " 
			+ " ?, ?, ?, ?, ?, "
			+ " ?, ?, ?, ?, ?, ?)";

	/**
	 * Eight binds; the caller supplies ENTITY_ID at 7, and LAST_ACTION is 8.
	 */
	public static final String INSERT_CERTROLE = "INSERT INTO CERTD_ROLE "
			+ "   (CERT_ID, ROLE_ID, CERTIFIED_BY, " + "   CERTIFICATION_DATE, CERTIFIED, COMMENTS,ENTITY_ID,LAST_ACTION)"
			+ " VALUES ( ?, ?, ?, " + "        ?, ?, ?, ?,?)";

	/**
	 * Targets the same table as INSERT_IDCUSERROLE, but the caller binds ENTITY_ID at 14 and
	 * PARENT_ENTITY_ID at 15. The request and reviewer columns are not listed, so they get the
	 * column default.
	 */
	public static final String INSERT_IDCROLEMEMBER = "INSERT INTO CERTDS_USER_ROLE_ASGN "
			+ "   (CERT_ID, USER_ID, ROLE_ID, " + "   CERTIFIED, COMMENTS, CERTIFICATION_DATE, "
			+ "   SUMMARY_RISK,LAST_CERTIFICATION_DECISION,PROVISIONED_BY_MECH,PROV_BY, "
			+ "   OPEN_SOD_VIOLATION, LAST_CERT_RISK, PROV_MECH_RISK,ENTITY_ID,PARENT_ENTITY_ID)"
			+ " VALUES ( ? , ?, ?, " + "         ? , ?, ?, " + "         ? , ?, ?, ?, "
			+ "         ?, ?, ?, ?, ?)";

	/**
	 * Nine binds: ISREQUIRED at 7, ENTITY_ID at 8, PARENT_ENTITY_ID at 9.
	 */
	public static final String INSERT_IDCROLEPOLICY = "INSERT INTO CERTD_ROLE_POLICY "
			+ "  (CERT_ID, ROLE_ID, POLICY_ID, CERTIFIED, " + "  COMMENTS, CERTIFICATION_DATE, ISREQUIRED,ENTITY_ID,PARENT_ENTITY_ID)"
			+ " VALUES ( ? , ?, ?, ?, " + "        ? , ?, ? ,?, ?)";

	/**
	 * Ten binds: POLICY_ATTRIBUTE_ID at 4, ENTITY_ID at 9, PARENT_ENTITY_ID at 10.
	 */
	public static final String INSERT_IDCROLEPOLICYATTRIBUTE = "INSERT INTO CERTD_POL_ENT_DEFN "
			+ "   (CERT_ID, ROLE_ID, POLICY_ID, POLICY_ATTRIBUTE_ID, " + "   CERTIFIED, COMMENTS, CHANGED_SINCE_LAST, CERTIFICATION_DATE,ENTITY_ID,PARENT_ENTITY_ID)"
			+ " VALUES ( ? , ?, ?, ?, " + "         ? , ?, ?, ? ,?,?)";
	

	
	/**
	 * Seventeen markers, five to a line. The embedded newlines are only whitespace to SQL.
	 */
	public static final String INSERT_IDC_APPLICATION_INSTANCE = "INSERT INTO CERTS_APP_INST\n"
			+ "            (\n"
			+ "                ID, IAM_ENDPOINT_ID, ENDPOINT_NAME, NAMESPACE_NAME, DESCRIPTION,\n"
			+ "                CREATEUSER, CREATEDATE, UPDATEUSER, UPDATEDATE, ITEM_RISK, \n"
			+ "                RISK_UPDATE_DATE, NAMESPACE_ID, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME, ENTITY_TYPE, \n"
			+ "                CATEGORY, DATA_OWNER\n"
			+ "            ) \n"
			+ "            VALUES \n"
			+ "            (\n"
			+ "                ?, ?, ?, ?, ?,\n"
			+ "                ?, ?, ?, ?, ?,\n"
			+ "                ?, ?, ?, ?, ?,\n"
			+ "                ?, ?\n" 
			+ "            )";
	
	/**
	 * Ten binds; the caller supplies ENTITY_ID at 7, and LAST_REVIEWER_TASK_UID is 10.
	 */
	public static final String INSERT_IDCERT_APPLICATION_INSTANCE = "INSERT INTO CERTD_APP_INST\n"
			+ "           (\n"
			+ "               CERT_ID, ENDPOINT_ID, CERTIFIED_BY, CERTIFICATION_DATE, CERTIFIED,\n"
			+ "               COMMENTS, \n"
			+ "               ENTITY_ID,LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID\n"
			+ "           ) \n"
			+ "           VALUES \n"
			+ "           (\n"
			+ "               ?, ?, ?, ?, ?,\n"
			+ "               ?,\n"
			+ "               ?, ?, ?, ?\n" 
			+ "           )";

	/**
	 * Twenty-one columns; the tabs and newlines are whitespace. APP_INSTANCE_DISPLAY_NAME binds at
	 * 20 and NAMESPACE_NAME at 21.
	 */
	public static final String INSERT_IDC_ENDPOINT_ATTRIBUTE_VALUE = "INSERT INTO CERTS_ENT_DEFN\n"
            + "        \t  (\n"
            + "        \t\tID, ATTRIBUTE_ID, ENDPOINT_ID, NAMESPACE_ID, ATTR_VALUE, \n"
            + "                       IAM_ATTR_VAL_ID, CREATEDATE, CREATEUSER, UPDATEDATE, UPDATEUSER, \n"
            + "                       ITEM_RISK, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME, ENTITY_DESCRIPTION, ENTITY_TYPE, \n"
            + "                       CATEGORY, DATA_OWNER, ATTRIBUTE_NAME, ATTRIBUTE_LABEL, " 
            + "                       APP_INSTANCE_DISPLAY_NAME, NAMESPACE_NAME \n"
            + "        \t   )\n" 
            + "        \t   VALUES\n"
            + "        \t   (\n"
            + "        \t\t\t?,?,?,?,?,\n"
            + "                               ?,?,?,?,?,\n"
            + "                               ?,?,?,?,?,\n"
            + "                               ?,?,?,?,?,? \n"
            + "        \t   )";
	
	/**
	 * Thirteen binds: ENTITY_ID at 11, LAST_ACTION at 12, CERTIFIED_BY at 13.
	 */
	public static final String INSERT_IDCERT_ATTRIBUTE_VALUES = "INSERT INTO CERTD_ENT_DEFN\n"
			+ "              (\n"
			+ "                 CERT_ID, ATTR_VAL_ID, BELONGS_TO_ME, CERTIFICATION_DATE, CERTIFIED,\n"
			+ "                 COMMENTS, GLOSSARY_DEF, TECH_DESCRIPTION, HIGH_PRIVILEGED, \n"
			+ "                 SHORT_DESCRIPTION,ENTITY_ID,LAST_ACTION,CERTIFIED_BY\n"
			+ "              )\n"
			+ "              VALUES\n"
			+ "              (\n"
			+ "                ?,?,?,?,?,?,?,?,?,?,?,?,?\n" 
			+ "              )";
	
	/**
	 * Nineteen binds. Index 1 is ATTR_VALUE_ID, not CERT_ID as in most inserts here; ENTITY_ID is
	 * 18 and PARENT_ENTITY_ID is 19.
	 */
	public static final String INSERT_IDC_ENDPOINT_USER = "INSERT INTO CERTDS_ENT_ASGN\n"
			+ "            (\n"
			+ "              ATTR_VALUE_ID, CERT_ID, USER_ID, ACCOUNT_ID, ATTRIBUTE_ID, CERTIFIED, \n"
			+ "              COMMENTS, CERTIFICATION_DATE, REMEDIATION_STATUS, REMEDIATION_DATE,\n"
			+ "              REMEDIATION_COMMENTS, ITEM_RISK, SUMMARY_RISK,\n"
			+ "              OPEN_SOD_VIOLATION, PROVISIONED_BY_MECH, PROV_BY, LAST_CERTIFICATION_DECISION,\n"
			+ "              ENTITY_ID,PARENT_ENTITY_ID\n"
			+ "            )\n"
			+ "            VALUES\n"
			+ "            (\n"
			+ "                ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,\n"
			+ "                ?,?,?\n" 
			+ "            )";

	/**
	 * Four binds: attribute name 1, value 2, entity key 3, entity type 4.
	 */
	public static final String INSERT_IDC_CATALOG_UDF = "INSERT INTO CERTS_CATALOG_UDF\n"
			+ "            (\n"
			+ "                UDF_ATTR_NAME,\n"
			+ "                UDF_VALUE,\n"
			+ "                IDC_ENTITY_KEY, \n"
			+ "                ENTITY_TYPE\n"
			+ "            ) \n"
			+ "            VALUES\n"
			+ "            (\n"
			+ "               ?,?,?,?\n"
			+ "            )";
	
	/**
	 * The order differs from INSERT_IDC_CATALOG_UDF: the user key binds at 2 and the value at 3.
	 */
	public static final String INSERT_IDC_USER_UDF = "INSERT INTO CERTS_USR_UDF\n"
			+ "            (\n"
			+ "                MDS_ATTR,\n"
			+ "                IDC_USR_KEY, \n"
			+ "                UDF_VALUE, \n"
			+ "                UDF_TYPE\n"
			+ "            ) \n"
			+ "            VALUES\n"
			+ "            (\n"
			+ "               ?,?,?,?\n"
			+ "            )";
	
	/**
	 * Eight binds. The row is found by ENTITY_ID (6), ENTITY_TYPE (7) and TASK_UID (8). Unlike the
	 * parent-scoped variants below, this statement also sets RECIPIENT_ID.
	 */
	public static final String UPDATE_CERTTASKACTION_ACTION = "UPDATE CERT_TASK_ACTION\n"
			+ "SET\n"
			+ "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, \n"
			+ "ACTION_STATUS_END_DATE =?, RECIPIENT_ID = ?\n"
			+ "WHERE\n"
			+ "ENTITY_ID = ? AND\n"
			+ "ENTITY_TYPE = ? AND\n"
			+ "TASK_UID = ?";
	
	/**
	 * The text stops after "ENTITY_TYPE = ", so the caller must append the type value before
	 * preparing. Binds 1 to 4 set the action, TASK_UID is 5, and the parent id at 6 selects every
	 * CERTD_USER_ACCT child of that parent.
	 */
	public static final String UPDATE_CERTTASKACTION_ACCT = "UPDATE CERT_TASK_ACTION\n"
			+ "SET\n"
			+ "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n"
			+ "WHERE\n"
			+ "TASK_UID = ?\n"
			+ "AND ENTITY_ID IN (SELECT ENTITY_ID FROM CERTD_USER_ACCT WHERE PARENT_ENTITY_ID = ?)\n"
			+ "AND ENTITY_TYPE = ";

	/**
	 * Same layout and open tail as UPDATE_CERTTASKACTION_ACCT, but the children come from
	 * CERTD_ACCT_ENT_ASGN.
	 */
	public static final String UPDATE_CERTTASKACTION_ACCT_ATTR = "UPDATE CERT_TASK_ACTION\n"
			+ "SET\n"
			+ "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n"
			+ "WHERE\n"
			+ "TASK_UID = ?\n"
			+ "AND ENTITY_ID IN (SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE PARENT_ENTITY_ID = ?)\n"
			+ "AND ENTITY_TYPE = ";

	/**
	 * Same six binds and open tail, with the children taken from CERTDS_USER_ROLE_ASGN.
	 */
	public static final String UPDATE_CERTTASKACTION_ROLE = "UPDATE CERT_TASK_ACTION\n"
			+ "SET\n"
			+ "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n"
			+ "WHERE\n"
			+ "TASK_UID = ?\n"
			+ "AND ENTITY_ID IN (SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE PARENT_ENTITY_ID = ?)\n"
			+ "AND ENTITY_TYPE = ";

	/**
	 * Thirteen binds, with PARENT_ENTITY_TYPE last. UPDATE_CERTTASKACTION_ACTION later finds this
	 * row by ENTITY_ID, ENTITY_TYPE and TASK_UID.
	 */
	public static final String INSERT_CERTTASKACTION = " INSERT INTO CERT_TASK_ACTION\n"
			+ "    (ENTITY_ID, ENTITY_TYPE, TASK_UID, CERT_STATE, REVIEWER_ID,\n"
			+ "     REVIEWER_TYPE, ACTION, ACTION_COMMENTS, ACTION_DATE, ACTION_STATUS_END_DATE, RECIPIENT_ID,\n"
			+ "     PARENT_ENTITY_ID,PARENT_ENTITY_TYPE)\n"
			+ " VALUES ( ?, ?, ?, ?, ?,"
			+ "?, ?, ?, ?, ?, ?, ?,?)";
	
	/**
	 * NVL turns a missing ACTION into -1, so an undecided entity comes back as DECISION -1, not
	 * null. Binds are ENTITY_TYPE 1 and CERT_STATE 2, and the caller appends the parenthesised id
	 * list after IN.
	 */
	public static final String QUERY_CERTTASKACTION_PHASE_ACTIONS = "SELECT ENTITY_ID, NVL(ACTION, -1) AS DECISION FROM CERT_TASK_ACTION\n"
			+ "  WHERE ENTITY_TYPE = ? AND CERT_STATE = ? \n"
			+ "        AND ENTITY_ID IN ";
	
	/**
	 * Seven binds. EVENT_ID carries the same event id that INSERT_ACTION_HISTORY writes as
	 * event_id.
	 */
	public static String INSERT_ACTION_HISTORY_SCOPE = "INSERT\n"
			+ "INTO CERT_ACTION_HISTORY_SCOPE\n"
			+ "(ID, EVENT_ID, CERT_ID, LINE_ITEM_EID, \n"
			+ "LINE_ITEM_DETAIL_EID, LINE_ITEM_DETAIL_TYPE, CERT_TYPE)\n"
			+ "VALUES\n" + "(?,?,?,?,?,?,?)\n";
	
	/**
	 * Twelve binds: event_id 1, event_timestamp 2, actor and recipient display names 11 and 12.
	 */
	public static String INSERT_ACTION_HISTORY = "INSERT\n"
			+ "INTO CERT_ACTION_HISTORY\n"
			+ "(event_id, event_timestamp, actor_id, actor_task_uid, recipient_id, recipient_task_uid, action, comments, cert_state, related_cert_id, actor_display_name, recipient_display_name)\n"
			+ "VALUES\n" + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?)";


	// OIM QUERIES
	public static final String UPDATE_ROLEGRANTRISK = "UPDATE USG SET USG_ITEM_RISK = ?, "
			+ "            USG_SUMMARY_RISK = ?, "
			+ "            USG_LAST_CERT_DECISION = ?, "
			+ "            USG_LAST_CERT_RISK = ?, "
			+ "            USG_PROV_MECH_RISK = ?, "
			+ "            USG_RISK_UPDATE_DATE = ? " + " WHERE USR_KEY = ? "
			+ "AND UGP_KEY = ?";

	/**
	 * Has the same six-field shape as UPDATE_ROLEGRANTRISK, but one key, OIU_KEY, at 7 instead of
	 * USR_KEY 7 and UGP_KEY 8.
	 */
	public static final String UPDATE_ACCOUNTRISK = "UPDATE OIU SET OIU_ITEM_RISK = ?, "
			+ "     OIU_SUMMARY_RISK = ?, "
			+ "     OIU_LAST_CERT_DECISION = ?, "
			+ "     OIU_LAST_CERT_RISK = ?, "
			+ "     OIU_PROV_MECH_RISK = ?, "
			+ "     OIU_RISK_UPDATE_DATE = ? " + " WHERE OIU_KEY = ?";

	/**
	 * Same six-field shape; ENT_ASSIGN_KEY binds at 7.
	 */
	public static final String UPDATE_ACCTATTRRISK = "UPDATE ENT_ASSIGN SET ENT_ASSIGN_ITEM_RISK = ?, "
			+ "     ENT_ASSIGN_SUMMARY_RISK = ?, "
			+ "     ENT_ASSIGN_LAST_CERT_DECISION = ?, "
			+ "     ENT_ASSIGN_LAST_CERT_RISK = ?, "
			+ "     ENT_ASSIGN_PROV_MECH_RISK = ?, "
			+ "     ENT_ASSIGN_RISK_UPDATE_DATE = ? "
			+ " WHERE ENT_ASSIGN_KEY = ?";

	/**
	 * Ten binds: summary risk 1, date 2, the four high-risk flags 3 to 6, the account, entitlement
	 * and role summaries 7 to 9, and USR_KEY 10. The flag order differs from the order of the
	 * summaries.
	 */
	public static final String UPDATE_USERRISK = "UPDATE USR SET USR_SUMMARY_RISK=?, "
			+ "     USR_RISK_UPDATE_DATE=?, "
			+ "     USR_HAS_HIGH_RISK_ENTITLEMENT=?, "
			+ "     USR_HAS_HIGH_RISK_RESOURCE=?, "
			+ "     USR_HAS_HIGH_RISK_PROV_METH=?, "
			+ "     USR_HAS_HIGH_RISK_ROLE=?, "
			+ "     USR_ACCOUNT_SUMMARY_RISK=?, "
			+ "     USR_ENTITLEMENT_SUMMARY_RISK=?, "
			+ "     USR_ROLE_SUMMARY_RISK=? "
			+ " WHERE USR_KEY = ?";

	/**
	 * Fills ITEM_RISK only where it is NULL, so a risk already set survives reruns. UPPER on both
	 * sides makes the type match case-insensitive: binding "role" matches "ROLE" and "Role".
	 */
	public static final String UPDATE_CATRISK = "UPDATE CATALOG SET ITEM_RISK = ?, RISK_UPDATE_DATE=? "
			+ " WHERE ITEM_RISK IS NULL AND UPPER(ENTITY_TYPE)=UPPER(?)";

	/**
	 * A single bind; it stamps only rows that have no RISK_UPDATE_DATE yet.
	 */
	public static final String UPDATE_CATRISKDATE = "UPDATE CATALOG SET RISK_UPDATE_DATE=? WHERE RISK_UPDATE_DATE IS NULL";
	
	/**
	 * MAX makes this return exactly one row, and it is NULL when the bound username never appears
	 * in a certification. The join runs cert_certs to certd_user to certs_user.
	 */
	public static final String GET_LASTCERTDATE_FORUSER = "SELECT MAX(cert_certs.createdate) "
			+ "  FROM cert_certs JOIN certd_user ON cert_certs.id = certd_user.cert_id "
			+ "                  JOIN certs_user ON certd_user.user_id = certs_user.id "
			+ "  WHERE certs_user.username = ?";

	/**
	 * :endpointnames is a named marker inside IN, so it must be expanded into a value list before
	 * execution, since prepared statements accept only ? markers.
	 */
	public static final String GET_IDCENDPOINTS = "SELECT * FROM CERTS_APP_INST WHERE ENDPOINT_NAME IN ( :endpointnames )";
	
	/**
	 * For each name, the subquery takes MAX(UPDATEDATE) and MAX(ID) independently, and the outer
	 * filter keeps a row only if it holds both. When they fall on different rows, that name
	 * returns nothing, and a NULL UPDATEDATE never matches.
	 */
	public static final String GET_IDCROLES = "SELECT ROLES.* \n"
			+ "FROM CERTS_ROLE ROLES,\n"
			+ "(SELECT MAX(UPDATEDATE) MAXUPDATEDATE, ROLENAME, MAX(ID) MAXID\n"
			+ "FROM CERTS_ROLE\n"
			+ "WHERE ROLENAME IN (:rolenames)\n"
			+ "GROUP BY ROLENAME\n"
			+ ") MAXRESULTS\n"
			+ "WHERE ROLES.ROLENAME = MAXRESULTS.ROLENAME\n"
			+ "AND ROLES.UPDATEDATE = MAXRESULTS.MAXUPDATEDATE\n"
			+ "AND ROLES.ID = MAXRESULTS.MAXID";

	/**
	 * Same rule as GET_IDCROLES, applied per USERNAME: a user's row is returned only when it
	 * carries both the latest UPDATEDATE and the highest ID.
	 */
	public static final String GET_IDCUSERS = "SELECT USERS.*\n"
			+ "FROM CERTS_USER USERS ,\n"
			+ "  (SELECT MAX(UPDATEDATE) MAXUPDATEDATE,\n"
			+ "    USERNAME,\n"
			+ "    MAX(ID) MAXID\n"
			+ "  FROM CERTS_USER\n"
			+ "  WHERE USERNAME IN (:usernames)\n"
			+ "  GROUP BY USERNAME\n"
			+ "  ) MAXRESULTS\n"
			+ "WHERE USERS.USERNAME = MAXRESULTS.USERNAME\n"
			+ "AND USERS.UPDATEDATE = MAXRESULTS.MAXUPDATEDATE\n"
			+ "AND USERS.ID         = MAXRESULTS.MAXID"; 
			
	/**
	 * Same rule keyed by POLICY_NAME, with UPDATE_DATE as the date column.
	 */
	public static final String GET_IDCPOLICIES = "SELECT POLICIES.* \n"
			+ "FROM CERTS_POLICY POLICIES,\n"
			+ "(SELECT MAX(UPDATE_DATE) MAXUPDATEDATE, POLICY_NAME, MAX(ID) MAXID\n"
			+ "FROM CERTS_POLICY\n"
			+ "WHERE POLICY_NAME IN (:policyNames)\n"
			+ "GROUP BY policy_NAME\n"
			+ ") MAXRESULTS\n"
			+ "WHERE POLICIES.POLICY_NAME = MAXRESULTS.POLICY_NAME\n"
			+ "AND POLICIES.UPDATE_DATE = MAXRESULTS.MAXUPDATEDATE\n"
			+ "AND POLICIES.ID = MAXRESULTS.MAXID";
	
	
	/**
	 * USER_ID is aliased as ID, so a mapper that reads ID gets the user id, not ENTITY_ID;
	 * :entityId is a named marker.
	 */
	public static final String GET_IDCERTUSER_BY_ENTITY_ID 
			= "SELECT\n"
			+ "                CERTD_USER.CERT_ID,\n"
			+ "                CERTD_USER.USER_ID as ID,\n"
			+ "                CERTD_USER.ENTITY_ID,\n"
			+ "                CERTD_USER.LAST_ACTION,\n"
			+ "                CERTD_USER.WORKS_FOR_ME,\n"
			+ "                CERTD_USER.LAST_REVIEWER_ID,\n"
			+ "                CERTD_USER.LAST_REVIEWER_TASK_UID,\n"
			+ "                CERTD_USER.REPORTS_TO,\n"
			+ "                CERTD_USER.PHASE_DECISION_CONFLICT\n"
			+ "            FROM\n"
			+ "                CERTD_USER\n"
			+ "            WHERE\n"
			+ "                CERTD_USER.ENTITY_ID = :entityId ";

	/**
	 * The IS NULL branch is needed because works_for_me <> value is unknown for NULL, which would
	 * drop rows that have no works_for_me. The only bind is cert_id.
	 */
	public static final String GET_IDCUSERS_FOR_LASTCERTDECISION = "SELECT certs_user.id, certs_user.iam_user_id, certd_user.works_for_me "
			+ "   FROM certs_user JOIN certd_user ON certs_user.id = certd_user.user_id "
			+ "  WHERE certd_user.cert_id = ? "
			+ "   AND (certd_user.works_for_me IS NULL OR "
			+ "        certd_user.works_for_me <> "+CertificationConstants.LINE_ITEM_REASSIGNED+")";
	
	/**
	 * Binds 1 to 3 set the values and 4 to 8 are the five IAM keys. Each key is compared with =,
	 * so a row holding NULL in any key never matches, and no match updates zero rows without
	 * inserting anything.
	 */
	public static final String UPDATE_LASTCERT_DECISIONS = 
			"UPDATE CERT_LAST_DECISION SET CERT_ID = ?,SIGN_OFF_DATE = ?,LAST_DECISION = ? "
			+ "WHERE IAM_USER_ID = ? AND IAM_ROLE_ID = ? AND IAM_ACCOUNT_ID = ?"
			+ " AND IAM_POLICY_ID = ? AND IAM_ATTR_VAL_ID = ?";
	
	/**
	 * The LEFT JOIN keeps catalog entries that have no hierarchical attribute, with CATALOG_ID
	 * returned as NULL. The text ends at IN, so the caller appends the key list.
	 */
	public static final String CATALOG_HIERARCHICAL = "SELECT"
			+ " C.ENTITY_KEY AS ENTITY_KEY,"
			+ " CHA.CATALOG_ID AS CATALOG_ID"
			+ " FROM CATALOG C"
			+ " LEFT JOIN CATALOG_HIERARCHICAL_ATTR CHA"
			+ " ON C.CATALOG_ID=CHA.CATALOG_ID"
			+ " WHERE C.ENTITY_KEY IN ";
	
}

/*
 * Registers on an EclipseLink session a relational descriptor and a named SQL result set mapping
 * for three value classes, so native queries naming those mappings return typed objects. addTo is
 * synchronized and remembers the last session it served, so repeated calls with that session skip
 * the work. add builds each descriptor from a table, a key column and a flat list of field and
 * column pairs.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.RoleGrant;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.queries.EntityResult;
import org.eclipse.persistence.queries.SQLResultSetMapping;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Session;

/**
 * The result mappings that the DAOs' native queries name: "accountMap" (rows of the accounts
 * query to Account), "accountAttributeMap" (rows of the assignments query to AccountAttributeValue)
 * and "roleGrantMap" (USG rows to RoleGrant), each a field by its column. Each query fills its
 * objects from its rows, never from the cache.
 */
final class ResultMappings {

	/**
	 * Compared by identity: a new session object gets the mappings again, while the same object is
	 * skipped.
	 */
	private static Session mapped;

	private ResultMappings() {
	}

	/** Adds the mappings to the persistence session, once. */
	static synchronized void addTo(Session session) {
		if (session == mapped) {
			return;
		}
		// The cast assumes the session is a DatabaseSession; any other Session fails here with
		// ClassCastException before anything is added.
		DatabaseSession database = (DatabaseSession) session;
		add(database, "accountMap", Account.class, "OIU", "OIU_KEY", "id", "orcId", "ORC_KEY",
				"appInstanceId", "APP_INSTANCE_KEY", "accountType", "ACCOUNT_TYPE", "requestKey", "REQUEST_KEY",
				"userId", "USR_KEY", "createDate", "ORC_CREATE", "updateDate", "ORC_UPDATE", "status", "OST_STATUS",
				"sdkId", "SDK_KEY", "itemRisk", "OIU_ITEM_RISK", "openSod", "OIU_OPEN_SOD_VIOLATION",
				"lastCertificationDecision", "OIU_LAST_CERT_DECISION", "lastCertificationRisk", "OIU_LAST_CERT_RISK",
				"summaryRisk", "OIU_SUMMARY_RISK", "riskUpdateDate", "OIU_RISK_UPDATE_DATE",
				"provisioningMethodString", "OIU_PROV_MECHANISM", "provisioningMethodRisk", "OIU_PROV_MECH_RISK",
				"provisionedBy", "OIU_PROV_BY");
		add(database, "accountAttributeMap", AccountAttributeValue.class, "ENT_ASSIGN", "ENT_ASSIGN_KEY", "id",
				"userId", "USR_KEY", "accountId", "OIU_KEY", "attributeId", "SDC_KEY", "attributeValueId", "ENT_LIST_KEY",
				"attributeValue", "ENTITY_DISPLAY_NAME", "summaryRisk", "ENT_ASSIGN_SUMMARY_RISK",
				"itemRisk", "ENT_ASSIGN_ITEM_RISK", "openSodViolations", "ENT_ASSIGN_OPEN_SOD_VIOLATION",
				"lastCertificationDecision", "ENT_ASSIGN_LAST_CERT_DECISION", "lastCertificationRisk", "ENT_ASSIGN_LAST_CERT_RISK",
				"riskUpdateDate", "ENT_ASSIGN_RISK_UPDATE_DATE", "provisioningMethodString", "ENT_ASSIGN_PROV_MECHANISM",
				"provisionedBy", "ENT_ASSIGN_PROV_BY", "provisioningMethodRisk", "ENT_ASSIGN_PROV_MECH_RISK",
				"udChildName", "SDK_NAME", "udChildKey", "UD_CHILD_KEY", "attributeLabel", "SDC_LABEL", "attributeName", "SDC_NAME");
		add(database, "roleGrantMap", RoleGrant.class, "USG", "UGP_KEY", "roleId", "userId", "USR_KEY",
				"ruleKey", "RUL_KEY", "requestKey", "REQUEST_KEY", "ruleBased", "USG_RULE_BASED", "dataLevel", "USG_DATA_LEVEL",
				"createDate", "USG_CREATE", "createdBy", "USG_CREATEBY", "updateDate", "USG_UPDATE", "updatedBy", "USG_UPDATEBY",
				"note", "USG_NOTE", "summaryRisk", "USG_SUMMARY_RISK", "itemRisk", "USG_ITEM_RISK",
				"openSod", "USG_OPEN_SOD_VIOLATION", "lastCertificationDecision", "USG_LAST_CERT_DECISION",
				"lastCertificationRisk", "USG_LAST_CERT_RISK", "riskUpdateDate", "USG_RISK_UPDATE_DATE",
				"provisioningMethodString", "USG_PROV_MECHANISM", "provisionedBy", "USG_PROV_BY",
				"provisioningMethodRisk", "USG_PROV_MECH_RISK");
		// Recorded only after all three add calls return, so an exception partway leaves mapped
		// unchanged and the next call runs again.
		mapped = session;
	}

	/** A descriptor of the class (the key column to the key field, then field and column pairs) and its result mapping. */
	private static void add(DatabaseSession database, String name, Class<?> type, String table, String key, String keyField,
			String... fieldsAndColumns) {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(type);
		descriptor.setTableName(table);
		descriptor.addPrimaryKeyFieldName(key);
		// These two settings keep the class comment's rule; without either, a later query could
		// return field values an earlier query cached under the same key.
		descriptor.setShouldAlwaysRefreshCache(true);
		descriptor.setShouldDisableCacheHits(true);
		descriptor.addDirectMapping(keyField, key);
		// The varargs alternate field then column, so a list of odd length would fail at i + 1;
		// for accountMap, i = 0 maps orcId to ORC_KEY and i = 2 maps appInstanceId to
		// APP_INSTANCE_KEY.
		for (int i = 0; i < fieldsAndColumns.length; i += 2) {
			descriptor.addDirectMapping(fieldsAndColumns[i], fieldsAndColumns[i + 1]);
		}
		database.addDescriptor(descriptor);
		// The mapping takes the given name, and its single EntityResult builds each row into the
		// class through the descriptor added just above.
		SQLResultSetMapping mapping = new SQLResultSetMapping(name);
		mapping.addResult(new EntityResult(type));
		database.getProject().addSQLResultSetMapping(mapping);
	}
}

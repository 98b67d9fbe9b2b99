/*
 * Static checks on roles: whether a database query flags a role as out-of-the-box, whether an LDAP
 * role with a given GUID exists, and whether a role row carries LDAP identifiers that resolve to
 * an existing LDAP role. The third check reads the GUID from the role entity and then calls the
 * second.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role.util;

import com.thortech.xl.dataobj.PreparedStatementUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class LDAPRoleHandlerUtil {

	public static boolean isOOTBRole(String entityId) throws Exception {
		boolean retVal = false;
		PreparedStatementUtil pstmnt = new PreparedStatementUtil();
		String msQuery = LDAPSyncUtil.getQuery("CHECK_OOTB_ROLE");
		pstmnt.setStatement(LDAPSyncUtil.getDatabase(), msQuery);
		pstmnt.setString(1, entityId);
		pstmnt.execute();
		// Any returned row counts as a match, and the contents of the row are not read.
		if (!pstmnt.getDataSet().isEmpty()) {
			return true;
		}
		return retVal;
	}

	public static boolean doesRoleExistInLDAP(String entityId) throws Exception {
		boolean retVal = false;
		EntityManager entMgr = Platform.getService(EntityManager.class);
		Set<String> retAttr = new HashSet<>();
		retAttr.add("LDAP GUID");
		SearchCriteria filter = new SearchCriteria("LDAP GUID", entityId, SearchCriteria.Operator.EQUAL);
		List<Entity> role = entMgr.findEntities("LDAPRole", filter, retAttr, 1, -1, null, null);

		// Exactly one match is required, so no match and several matches with the same GUID both
		// yield false.
		if (role != null && role.size() == 1) {
			return true;
		}
		return retVal;
	}

	public static boolean isRoleSyncedWithLDAP(String key) throws Exception {
		boolean retVal = false;
		EntityManager entMgr = Platform.getService(EntityManager.class);
		Set<String> retAttr = new HashSet<>();
		retAttr.add("LDAP GUID");
		retAttr.add("LDAP DN");
		SearchCriteria filter = new SearchCriteria(RoleManagerConstants.ROLE_KEY, key, SearchCriteria.Operator.EQUAL);
		List<Entity> role = entMgr.findEntities("Role", filter, retAttr, 1, -1, null, null);

		if (role != null && role.size() == 1) {
			String guid = (String) role.get(0).getAttribute("LDAP GUID");
			String dn = (String) role.get(0).getAttribute("LDAP DN");
			// Both LDAP attributes must be set, so a role with only one of them is reported as not
			// synced and LDAP is never queried.
			if (guid != null && dn != null) {
				retVal = doesRoleExistInLDAP(guid);
			}
		}

		return retVal;

	}

}

package oracle.iam.oimcommon.impl.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Reads roles by their catalog risk and role categories. */
public interface RoleDao {

	Set<Long> getFilteredRoleIdsByItemRisk(List<Long> roleIds, Integer itemRisk);

	String getRoleCategoryName(Long roleCategoryId);

	Map<Long, String> getRoleCatMap();
}

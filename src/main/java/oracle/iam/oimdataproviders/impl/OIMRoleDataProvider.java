/*
 * Backs the Role entity with the base provider's storage and adds membership lookups over the
 * grant and hierarchy tables. Create and modify first flatten multi-language values through
 * baseValues. Each lookup gathers numeric keys with keys and closure, then searches either the
 * User entity or this provider for those keys, ANDed with the caller's criteria. Any exception
 * becomes a FAILURE search result rather than being thrown. The grant relation provider reuses
 * keys, closure and inKeys with the same queries.
 */
package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RuleBasedLookupable;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Provider of the Role entity over its table, which also answers a role's members and a user's
 * roles: grants are rows of USG (USG_RULE_BASED '1' when a membership rule made them), the
 * hierarchy rows of GPG (GPG_UGP_KEY the parent of UGP_KEY). A role's indirect members are those
 * of the roles below it; a user's indirect roles those above the roles it holds.
 */
public class OIMRoleDataProvider extends OIMDataProvider implements MembersLookupable, RuleBasedLookupable {

	@Override
	public void initialize(Repository repository, HashMap<String, Object> parameters,
			HashMap<String, Object> entityParameters, HashMap<String, DataProvider> childEntityProviders) {
		super.initialize(repository, parameters, entityParameters, childEntityProviders);
		// Added after the base setup so the entity manager can find the two lookup interfaces on
		// this provider.
		capabilities.add(MembersLookupable.class);
		capabilities.add(RuleBasedLookupable.class);
	}

	/** Creates the role; a multi-language value is stored as its base value (UGP has no other locales). */
	@Override
	public DataProviderCreateResult create(HashMap<String, Object> attrs, OperationMode mode, HashMap<String, Object> controls) {
		return super.create(baseValues(attrs), mode, controls);
	}

	@Override
	public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date date, OperationMode mode,
			HashMap<String, Object> controls) {
		return super.modify(id, baseValues(attrs), date, mode, controls);
	}

	private static HashMap<String, Object> baseValues(HashMap<String, Object> attrs) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : attrs.entrySet()) {
			// A map value is replaced by its "base" entry, e.g. {"base": "Admin", "fr": "Admin
			// FR"} gives "Admin"; a map without "base" gives null, and any other value passes
			// unchanged.
			values.put(e.getKey(), e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("base") : e.getValue());
		}
		return values;
	}

	public DataProviderSearchResult searchMembers(String roleKey, SearchCriteria criteria, Set<String> retColumns,
			int start, int end, String sortColumn, MembersLookupable.SortOrder order,
			Map<String, AttributeDefinition> columnDefinitions, MemberShipType memberShipType, boolean isUnassigned) {
		try {
			Set<String> users;
			if (isUnassigned) {
				// Unassigned ignores the membership type and counts only direct grants, so a user
				// who holds the role only through a child role is still listed.
				users = keys("SELECT USR_KEY FROM USR WHERE USR_KEY NOT IN (SELECT USR_KEY FROM USG WHERE UGP_KEY = ?)", roleKey);
			} else {
				Set<String> roles = new LinkedHashSet<String>();
				// INDIRECT leaves out the role's own grants; with GPG rows 1→2 and 2→3, INDIRECT
				// on role 1 collects users of {2, 3}, and DIRECT_AND_INDIRECT of {1, 2, 3}.
				if (memberShipType != MemberShipType.INDIRECT) {
					roles.add(roleKey);
				}
				if (memberShipType != MemberShipType.DIRECT) {
					roles.addAll(closure(roleKey, "SELECT UGP_KEY FROM GPG WHERE GPG_UGP_KEY = ?"));
				}
				users = new LinkedHashSet<String>();
				for (String role : roles) {
					users.addAll(keys("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", role));
				}
			}
			// The set keeps each user once, even when several roles grant them; paging and sorting
			// are left to the User provider.
			return users(users, criteria, retColumns, start, end, sortColumn, order == MembersLookupable.SortOrder.DESCENDING);
		} catch (Exception e) {
			return failure(e);
		}
	}

	public DataProviderSearchResult searchUserMemberships(String userKey, SearchCriteria criteria, Set<String> retColumns,
			int start, int end, String sortColumn, MembersLookupable.SortOrder order, MemberShipType memberShipType,
			boolean isUnassigned) {
		try {
			Set<String> direct = keys("SELECT UGP_KEY FROM USG WHERE USR_KEY = ?", userKey);
			Set<String> roles = new LinkedHashSet<String>();
			if (isUnassigned) {
				roles = keys("SELECT UGP_KEY FROM UGP WHERE UGP_KEY NOT IN (SELECT UGP_KEY FROM USG WHERE USR_KEY = ?)", userKey);
			} else {
				if (memberShipType != MemberShipType.INDIRECT) {
					roles.addAll(direct);
				}
				if (memberShipType != MemberShipType.DIRECT) {
					for (String role : direct) {
						// Walks upward from each held role, so a user holding role 3 under 2 under
						// 1 also gets 2 and 1.
						roles.addAll(closure(role, "SELECT GPG_UGP_KEY FROM GPG WHERE UGP_KEY = ?"));
					}
				}
			}
			return search(inKeys(getIdColumn(), roles, criteria), retColumns, start, end, sortColumn,
					order == MembersLookupable.SortOrder.DESCENDING ? Searchable.SortOrder.DESCENDING : Searchable.SortOrder.ASCENDING,
					null, true);
		} catch (Exception e) {
			return failure(e);
		}
	}

	public DataProviderSearchResult searchDynamicMembers(String roleKey, SearchCriteria criteria, Set<String> retColumns,
			int start, int end, String sortColumn, RuleBasedLookupable.SortOrder order,
			Map<String, AttributeDefinition> columnDefinitions) {
		try {
			// Only rule-made grants are returned; the role hierarchy is not followed here.
			return users(keys("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USG_RULE_BASED = '1'", roleKey), criteria,
					retColumns, start, end, sortColumn, order == RuleBasedLookupable.SortOrder.DESCENDING);
		} catch (Exception e) {
			return failure(e);
		}
	}

	/** The users of the keys that match the criteria, through the User entity's provider. */
	private static DataProviderSearchResult users(Set<String> keys, SearchCriteria criteria, Set<String> retColumns,
			int start, int end, String sortColumn, boolean descending) {
		return Platform.getService(EntityManager.class).getEntityCapability("User", Searchable.class).search(
				inKeys("usr_key", keys, criteria), retColumns, start, end, sortColumn,
				descending ? Searchable.SortOrder.DESCENDING : Searchable.SortOrder.ASCENDING, null);
	}

	static SearchCriteria inKeys(String column, Set<String> keys, SearchCriteria criteria) {
		List<Long> numbers = new ArrayList<Long>();
		for (String key : keys) {
			// A key that is not a number throws here, and the callers' catch turns that into a
			// FAILURE result.
			numbers.add(Long.valueOf(key));
		}
		SearchCriteria in = new SearchCriteria(column, numbers, SearchCriteria.Operator.IN);
		// Without caller criteria the IN condition stands alone; otherwise both must hold.
		return criteria == null ? in : new SearchCriteria(in, criteria, SearchCriteria.Operator.AND);
	}

	/** The keys that the query (one parameter) reaches from the key, again and again: the roles above or below. */
	Set<String> closure(String key, String query) throws Exception {
		// Breadth-first walk; a key is queued only the first time found.add accepts it, so each
		// key is queried at most once and a cycle ends. With rows 1→2 and 2→1, starting from 1
		// gives {2, 1}. The start key is in the result only when a cycle leads back to it.
		Set<String> found = new LinkedHashSet<String>();
		Deque<String> todo = new ArrayDeque<String>();
		todo.add(key);
		while (!todo.isEmpty()) {
			for (String next : keys(query, todo.poll())) {
				if (found.add(next)) {
					todo.add(next);
				}
			}
		}
		return found;
	}

	/** The first column of the query's rows, as texts. */
	Set<String> keys(String query, String key) throws Exception {
		Set<String> keys = new LinkedHashSet<String>();
		Connection conn = getConnection();
		try (PreparedStatement ps = conn.prepareStatement(query)) {
			// The query must take exactly one numeric parameter; the key is parsed before
			// execution.
			ps.setLong(1, Long.parseLong(key));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Keys come back as text, whatever the column type, to match the String keys
					// used elsewhere.
					keys.add(rs.getString(1));
				}
			}
		} finally {
			// Returned in finally, so a failed query or a bad key still gives the connection back.
			returnConnection(conn, true);
		}
		return keys;
	}

	private static DataProviderSearchResult failure(Exception e) {
		DataProviderSearchResult result = new DataProviderSearchResult(DataProviderResult.Status.FAILURE, null);
		// The message can be null for exceptions that carry none; the cause keeps the full
		// exception.
		result.setError(e.getMessage());
		result.setCause(e);
		return result;
	}
}

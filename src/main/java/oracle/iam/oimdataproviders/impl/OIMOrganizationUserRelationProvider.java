package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Provider of the OrganizationUser relation over its table, named by the parameters "table",
 * "parent_id_column" (the organization) and "child_id_column" (the user); a relation's other
 * attributes are columns of that table.
 */
public class OIMOrganizationUserRelationProvider extends OIMRelationProvider {

	@Override
	public void initialize(Repository repository, DataProvider containingDataProvider,
			DataProvider containedDataProvider, HashMap<String, Object> parameters) {
		super.initialize(repository, containingDataProvider, containedDataProvider, parameters);
		repos = repository;
		params = parameters;
		TABLE = (String) parameters.get("table");
		PARENT_ID_COLUMN = (String) parameters.get("parent_id_column");
		CHILD_ID_COLUMN = (String) parameters.get("child_id_column");
	}

	/** The ids related to the id on its side (Entity1: organization, Entity2: user), with the attributes named. */
	public RelationshipNavigateResult navigate(String id, EntityType entityType, Set<String> attrs, int depth,
			long start, long end, String sortAttrName, SortOrder order) {
		String column = entityType == EntityType.Entity1 ? PARENT_ID_COLUMN : CHILD_ID_COLUMN;
		return search(new SearchCriteria(column, id, SearchCriteria.Operator.EQUAL),
				attrs == null ? null : new HashSet<String>(attrs), start, end);
	}

	/** Inserts a row a relation: organization ids1[i], user ids2[i] and the columns of attrs[i]. */
	public ProviderResult create(List<String> ids1, List<String> ids2, List<HashMap<String, Object>> attrs) {
		List<String> sql = new ArrayList<String>();
		List<List<Object>> args = new ArrayList<List<Object>>();
		for (int i = 0; i < ids1.size(); i++) {
			Map<String, Object> values = attrs == null ? new HashMap<String, Object>() : attrs.get(i);
			StringBuilder columns = new StringBuilder(PARENT_ID_COLUMN + ", " + CHILD_ID_COLUMN);
			StringBuilder marks = new StringBuilder("?, ?");
			List<Object> row = new ArrayList<Object>();
			row.add(ids1.get(i));
			row.add(ids2.get(i));
			for (Map.Entry<String, Object> e : values.entrySet()) {
				columns.append(", ").append(e.getKey());
				marks.append(", ?");
				row.add(e.getValue());
			}
			sql.add("INSERT INTO " + TABLE + " (" + columns + ") VALUES (" + marks + ")");
			args.add(row);
		}
		return update(sql, args);
	}

	/** Sets the columns of attrs on the row of the relation of ids id1 (parent) and id2 (child). */
	public ProviderResult modify(String id1, String id2, HashMap<String, Object> attrs) {
		StringBuilder set = new StringBuilder();
		List<Object> row = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : attrs.entrySet()) {
			set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ?");
			row.add(e.getValue());
		}
		if (row.isEmpty()) {
			return new ProviderResult(ProviderResult.Status.SUCCESS, null);
		}
		row.add(id1);
		row.add(id2);
		List<List<Object>> args = new ArrayList<List<Object>>();
		args.add(row);
		return update(List.of("UPDATE " + TABLE + " SET " + set + " WHERE " + PARENT_ID_COLUMN + " = ? AND "
				+ CHILD_ID_COLUMN + " = ?"), args);
	}

	/** Deletes the row of each relation: organization ids1[i], user ids2[i]. */
	public ProviderResult remove(List<String> ids1, List<String> ids2, List<Date> timestamps) {
		List<String> sql = new ArrayList<String>();
		List<List<Object>> args = new ArrayList<List<Object>>();
		for (int i = 0; i < ids1.size(); i++) {
			sql.add("DELETE FROM " + TABLE + " WHERE " + PARENT_ID_COLUMN + " = ? AND " + CHILD_ID_COLUMN + " = ?");
			List<Object> row = new ArrayList<Object>();
			row.add(ids1.get(i));
			row.add(ids2.get(i));
			args.add(row);
		}
		return update(sql, args);
	}

	/** Runs each statement with its values on one connection. */
	protected ProviderResult update(List<String> sql, List<List<Object>> args) {
		Connection conn = null;
		try {
			conn = getConnection();
			for (int i = 0; i < sql.size(); i++) {
				try (PreparedStatement ps = conn.prepareStatement(sql.get(i))) {
					for (int a = 0; a < args.get(i).size(); a++) {
						ps.setObject(a + 1, args.get(i).get(a));
					}
					ps.executeUpdate();
				}
			}
			return new ProviderResult(ProviderResult.Status.SUCCESS, null);
		} catch (Exception e) {
			ProviderResult failure = new ProviderResult(ProviderResult.Status.FAILURE, e);
			failure.setError(e.getMessage());
			return failure;
		} finally {
			if (conn != null) {
				returnConnection(conn, true);
			}
		}
	}
}

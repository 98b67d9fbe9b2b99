package oracle.iam.certification.dao.jpa;

import java.util.List;

import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.JdbcTemplate;

/** Base of the certification DAOs that query over JDBC on the operational data source. */
public abstract class JdbcDao extends BaseJpaDao {

	protected JdbcTemplate getJdbcTemplate() {
		return new JdbcTemplate(Platform.getOperationalDS());
	}

	/**
	 * The WHERE condition of a simple criterion (column named by the first argument through the
	 * columns: attribute name, column, ...; EQUAL, NOT_EQUAL or BEGINS_WITH), its value added to the
	 * parameters; "1 = 1" for no criterion.
	 */
	protected static String where(SearchCriteria criteria, String[] columns, List<Object> params) {
		if (criteria == null) {
			return "1 = 1";
		}
		String column = null;
		for (int i = 0; i < columns.length; i += 2) {
			if (columns[i].equalsIgnoreCase(String.valueOf(criteria.getFirstArgument()))) {
				column = columns[i + 1];
			}
		}
		if (column == null) {
			throw new IllegalArgumentException("No attribute " + criteria.getFirstArgument());
		}
		switch (criteria.getOperator()) {
		case EQUAL:
			params.add(criteria.getSecondArgument());
			return column + " = ?";
		case NOT_EQUAL:
			params.add(criteria.getSecondArgument());
			return column + " <> ?";
		case BEGINS_WITH:
			params.add(criteria.getSecondArgument() + "%");
			return column + " LIKE ?";
		default:
			throw new IllegalArgumentException("No operator " + criteria.getOperator());
		}
	}

	/** ORDER BY the context's sort attribute (through the columns), then its page of rows. */
	protected static String page(PaginationContext context, String[] columns, List<Object> params) {
		if (context == null) {
			return "";
		}
		String order = "";
		for (int i = 0; i < columns.length; i += 2) {
			if (columns[i].equalsIgnoreCase(context.getSortAttribute())) {
				order = " ORDER BY " + columns[i + 1] + (context.getSortOrder() == 1 ? " DESC" : "");
			}
		}
		params.add(context.getRowsToSkip());
		params.add(context.getRowsToFetch());
		return order + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
	}
}

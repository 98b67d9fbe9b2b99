package oracle.iam.certification.dao.jpa;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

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
		String column = column(String.valueOf(criteria.getFirstArgument()), columns);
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

	/** The column of an attribute name (attribute name, column, ...); null for none. */
	protected static String column(String attribute, String[] columns) {
		for (int i = 0; i < columns.length; i += 2) {
			if (columns[i].equalsIgnoreCase(attribute)) {
				return columns[i + 1];
			}
		}
		return null;
	}

	/** ORDER BY the context's sort attribute (through the columns), then its page of rows. */
	protected static String page(PaginationContext context, String[] columns, List<Object> params) {
		if (context == null) {
			return "";
		}
		String column = column(context.getSortAttribute(), columns);
		String order = column == null ? "" : " ORDER BY " + column + (context.getSortOrder() == 1 ? " DESC" : "");
		params.add(context.getRowsToSkip());
		params.add(context.getRowsToFetch());
		return order + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
	}

	private static final Pattern INSERT = Pattern.compile("(?is)insert\\s+into\\s+\\w+\\s*\\((.*?)\\)\\s*values\\s*\\((.*)\\)\\s*");

	/**
	 * The bind values of an INSERT of the given text for the bean: for each column whose value is
	 * "?", the bean's property of the column's name (compared without case and underscores), or of
	 * the name that the aliases (column, property, ...) give it; null where the bean has none.
	 */
	protected static Object[] bind(String insert, Object bean, String... aliases) {
		Matcher m = INSERT.matcher(insert);
		if (!m.matches()) {
			throw new IllegalArgumentException(insert);
		}
		String[] columns = m.group(1).split(",");
		String[] values = m.group(2).split(",");
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
		List<Object> params = new ArrayList<Object>();
		for (int i = 0; i < columns.length; i++) {
			if (values[i].trim().equals("?")) {
				String property = property(wrapper, columns[i].trim(), aliases, false);
				Object value = property == null ? null : wrapper.getPropertyValue(property);
				params.add(value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime())
						: value instanceof Enum ? ((Enum<?>) value).name()
						: value instanceof Boolean ? (Integer) (((Boolean) value) ? 1 : 0) : value);
			}
		}
		return params.toArray();
	}

	/** Rows as beans of the type: each column to the property of its name or alias (as bind). */
	protected static <T> RowMapper<T> rows(final Class<T> type, final String... aliases) {
		return new RowMapper<T>() {
			@Override
			public T mapRow(ResultSet rs, int rowNum) throws SQLException {
				T bean = BeanUtils.instantiateClass(type);
				BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(bean);
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String property = property(wrapper, JdbcUtils.lookupColumnName(meta, i), aliases, true);
					Object value = property == null ? null : JdbcUtils.getResultSetValue(rs, i, wrapper.getPropertyType(property));
					if (value != null) {
						wrapper.setPropertyValue(property, value);
					}
				}
				return bean;
			}
		};
	}

	private static String property(BeanWrapper wrapper, String column, String[] aliases, boolean write) {
		for (int a = 0; a < aliases.length; a += 2) {
			if (aliases[a].equalsIgnoreCase(column)) {
				return aliases[a + 1];
			}
		}
		for (PropertyDescriptor d : wrapper.getPropertyDescriptors()) {
			if ((write ? d.getWriteMethod() : d.getReadMethod()) != null && normal(d.getName()).equals(normal(column))) {
				return d.getName();
			}
		}
		return null;
	}

	private static String normal(String name) {
		return name.replace("_", "").toLowerCase(Locale.ROOT);
	}

	/** The column's number; null for SQL NULL. */
	public static Long lng(ResultSet rs, String column) throws SQLException {
		return rs.getObject(column) == null ? null : rs.getLong(column);
	}

	public static Integer integer(ResultSet rs, String column) throws SQLException {
		return rs.getObject(column) == null ? null : rs.getInt(column);
	}

	public static Timestamp ts(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	public static Integer flag(Boolean value) {
		return value == null ? null : value ? 1 : 0;
	}

	public static <T> T first(List<T> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}
}

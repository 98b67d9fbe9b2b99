/*
 * Reads and writes certification definitions through Spring's JdbcTemplate, and maps each selected
 * row to a CertificationDefinition through ROW. Writes bind the same eleven values from values(),
 * whose order follows COLUMNS; the update reorders them so the id moves to the WHERE clause.
 * Searches build their WHERE and paging text through the inherited where and page helpers, which
 * add their bind values to one shared list in the order the SQL text is built.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.certification.dao.CertificationDefinitionDao;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.RowMapper;

/** Certification definitions: rows of CERT_DEFINITION, the definition's configuration as its XML. */
public class CertificationDefinitionDaoImpl extends JdbcDao implements CertificationDefinitionDao {

	/**
	 * Eleven columns with ID first. The INSERT's eleven placeholders, values() and the update's
	 * reordering all depend on this exact order.
	 */
	private static final String COLUMNS = "ID, NAME, CERT_TYPE, MAIN_REVIEWER_ID, INCREMENTAL, INCREMENTAL_BASE_DATE, "
			+ "INCREMENTAL_PREV_STATUS, CERT_PERIOD, CERT_END_DATE, CUSTOM_REVIEWER_CLASS, CONFIGURATION";

	/** Attribute names and their columns, for criteria and sorting. */
	private static final String[] ATTRIBUTES = { "name", "NAME", "certificationName", "NAME", "type", "CERT_TYPE",
			"certificationType", "CERT_TYPE", "id", "ID" };

	private static final RowMapper<CertificationDefinition> ROW = new RowMapper<CertificationDefinition>() {
		@Override
		public CertificationDefinition mapRow(ResultSet rs, int rowNum) throws SQLException {
			CertificationDefinition d = new CertificationDefinition();
			d.setId(rs.getLong("ID"));
			d.setCertificationName(rs.getString("NAME"));
			d.setCertificationType(integer(rs, "CERT_TYPE"));
			d.setMainReviewerId(lng(rs, "MAIN_REVIEWER_ID"));
			// A null column stays null; otherwise only 1 reads as true, so 0 or 2 both read as
			// false. INCREMENTAL_PREV_STATUS below follows the same rule.
			d.setIncremental(rs.getObject("INCREMENTAL") == null ? null : rs.getInt("INCREMENTAL") == 1);
			d.setIncrementalBaseDate(rs.getTimestamp("INCREMENTAL_BASE_DATE"));
			d.setIncrementalWithPreviousStatus(rs.getObject("INCREMENTAL_PREV_STATUS") == null ? null
					: rs.getInt("INCREMENTAL_PREV_STATUS") == 1);
			d.setCertificationPeriod(rs.getTimestamp("CERT_PERIOD"));
			d.setCertificationEndDate(rs.getTimestamp("CERT_END_DATE"));
			d.setCustomReviewerClassName(rs.getString("CUSTOM_REVIEWER_CLASS"));
			// CONFIGURATION stores the configuration as XML, which is turned back into an
			// IDCConfiguration here.
			d.setConfiguration(DaoUtils.fromXml(rs.getString("CONFIGURATION"), IDCConfiguration.class));
			return d;
		}
	};

	@Override
	public Long insertDefinition(CertificationDefinition definition) {
		// The id is taken from the sequence before the insert, so it can go into the row, be set
		// on the passed definition and be returned without a second lookup.
		Long id = getJdbcTemplate().queryForObject("SELECT CERT_DEFINITION_SEQ.NEXTVAL FROM DUAL", Long.class);
		getJdbcTemplate().update("INSERT INTO CERT_DEFINITION (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				values(id, definition));
		definition.setId(id);
		return id;
	}

	@Override
	public void updateDefinition(CertificationDefinition definition) {
		// values() puts the id first. The copy shifts entries 1 to 10 into params[0..9] and puts
		// the id last, to match the SET list followed by WHERE ID. For eleven values, arraycopy
		// moves ten and params[10] gets the id.
		Object[] values = values(definition.getId(), definition);
		Object[] params = new Object[values.length];
		System.arraycopy(values, 1, params, 0, values.length - 1);
		params[values.length - 1] = definition.getId();
		getJdbcTemplate().update("UPDATE CERT_DEFINITION SET NAME = ?, CERT_TYPE = ?, MAIN_REVIEWER_ID = ?, INCREMENTAL = ?, "
				+ "INCREMENTAL_BASE_DATE = ?, INCREMENTAL_PREV_STATUS = ?, CERT_PERIOD = ?, CERT_END_DATE = ?, "
				+ "CUSTOM_REVIEWER_CLASS = ?, CONFIGURATION = ? WHERE ID = ?", params);
	}

	@Override
	public CertificationDefinition getDefinitionById(Long id) {
		return first(getJdbcTemplate().query("SELECT " + COLUMNS + " FROM CERT_DEFINITION WHERE ID = ?", ROW, id));
	}

	@Override
	public CertificationDefinition getDefinitionByName(String name) {
		return first(getJdbcTemplate().query("SELECT " + COLUMNS + " FROM CERT_DEFINITION WHERE NAME = ?", ROW, name));
	}

	@Override
	public List<CertificationDefinition> getDefinitionsByType(Integer type, PaginationContext context) {
		// ATTRIBUTES maps the "type" attribute to CERT_TYPE, so this becomes a search on CERT_TYPE
		// = type.
		return findAllDefinitions(new SearchCriteria("type", type, SearchCriteria.Operator.EQUAL), context);
	}

	@Override
	public List<CertificationDefinition> findAllDefinitions(SearchCriteria searchCriteria, PaginationContext context) {
		List<Object> params = new ArrayList<Object>();
		// where is called before page, so the criterion's bind values come before the paging ones
		// in params, matching their places in the SQL.
		String sql = "SELECT " + COLUMNS + " FROM CERT_DEFINITION WHERE " + where(searchCriteria, ATTRIBUTES, params);
		sql += page(context, ATTRIBUTES, params);
		return getJdbcTemplate().query(sql, ROW, params.toArray());
	}

	@Override
	public void deleteDefinitionById(Long id) {
		getJdbcTemplate().update("DELETE FROM CERT_DEFINITION WHERE ID = ?", id);
	}

	@Override
	public Long getCertDefinitionCount() {
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_DEFINITION", Long.class);
	}

	/**
	 * The booleans and dates are passed through flag and ts for binding; a null configuration
	 * binds null rather than XML.
	 */
	private static Object[] values(Long id, CertificationDefinition d) {
		return new Object[] { id, d.getCertificationName(), d.getCertificationType(), d.getMainReviewerId(),
				flag(d.getIncremental()), ts(d.getIncrementalBaseDate()), flag(d.getIncrementalWithPreviousStatus()),
				ts(d.getCertificationPeriod()), ts(d.getCertificationEndDate()), d.getCustomReviewerClassName(),
				d.getConfiguration() == null ? null : DaoUtils.toXml(d.getConfiguration()) };
	}
}

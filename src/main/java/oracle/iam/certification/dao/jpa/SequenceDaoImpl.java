/*
 * Returns the next value of a database sequence named by the caller, read as NEXTVAL from DUAL on
 * the operational data source.
 */
package oracle.iam.certification.dao.jpa;

import oracle.iam.certification.dao.SequenceDao;

/** The next value of a certification sequence (CERTS_USER_SEQ, CERT_ACTION_HISTORY_SEQ, ...). */
public class SequenceDaoImpl extends JdbcDao implements SequenceDao {

	@Override
	public Long getNextSequenceId(String sequenceName) {
		// Only word characters pass, because the name is joined into the SQL text.
		if (!sequenceName.matches("\\w+")) {
			throw new IllegalArgumentException("No sequence " + sequenceName);
		}
		return getJdbcTemplate().queryForObject("SELECT " + sequenceName + ".NEXTVAL FROM DUAL", Long.class);
	}
}

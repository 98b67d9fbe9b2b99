package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import javax.persistence.EntityManager;

import oracle.iam.certification.dao.jpa.BaseJpaDao;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** Base of the DAOs: JDBC templates on the operational data source, and an entity manager that knows the result mappings. */
public abstract class BaseDaoImpl extends BaseJpaDao {

	@Override
	protected EntityManager getEntityManager() {
		ResultMappings.addTo(Platform.getToplinkSession());
		return super.getEntityManager();
	}

	protected RowsJdbcTemplate getJdbcTemplate() {
		return new RowsJdbcTemplate(Platform.getOperationalDS());
	}

	/** A JDBC template whose rows of a query come as the plain list of maps that the DAOs take. */
	protected static class RowsJdbcTemplate extends JdbcTemplate {

		RowsJdbcTemplate(DataSource dataSource) {
			super(dataSource);
		}

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public List queryForList(String sql, Object... args) {
			return super.queryForList(sql, args);
		}
	}

	protected NamedParameterJdbcTemplate getNamedParameterJDBCTemplate() {
		return new NamedParameterJdbcTemplate(Platform.getOperationalDS());
	}

	protected static Timestamp getSQLTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}
}

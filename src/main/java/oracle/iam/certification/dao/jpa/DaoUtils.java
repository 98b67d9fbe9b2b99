package oracle.iam.certification.dao.jpa;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import oracle.iam.certification.vo.IDCUser;

/** Helpers of the DAOs' native queries. */
public final class DaoUtils {

	/** The rows of a query are fetched from the database this many at a time. */
	private static final int FETCH_SIZE = 100;

	private DaoUtils() {
	}

	public static void setQueryHints(Query query) {
		query.setHint("eclipselink.jdbc.fetch-size", FETCH_SIZE);
	}

	/**
	 * A native query of the SQL whose "?" markers take the predefined values and then the other
	 * values, in order; the rows first to first + max, mapped by the named result mapping and given
	 * the hints, where these are given.
	 */
	public static Query prepareQueryWithParams(EntityManager em, String sql, Object[] predefinedParams,
			List<Object> params, Integer firstResult, Integer maxResults, String resultSetMapping, Map<String, Object> hints) {
		Query query = resultSetMapping == null ? em.createNativeQuery(sql) : em.createNativeQuery(sql, resultSetMapping);
		List<Object> values = new ArrayList<Object>();
		for (Object value : predefinedParams == null ? new Object[0] : predefinedParams) {
			values.add(value);
		}
		if (params != null) {
			values.addAll(params);
		}
		for (int i = 0; i < values.size(); i++) {
			query.setParameter(i + 1, values.get(i));
		}
		if (firstResult != null) {
			query.setFirstResult(firstResult);
		}
		if (maxResults != null) {
			query.setMaxResults(maxResults);
		}
		if (hints != null) {
			for (Map.Entry<String, Object> hint : hints.entrySet()) {
				query.setHint(hint.getKey(), hint.getValue());
			}
		}
		setQueryHints(query);
		return query;
	}

	/** "?" markers, one for each value, joined by commas. */
	public static String getQuestionMarks(List<?> values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			sb.append(i > 0 ? "," : "").append("?");
		}
		return sb.toString();
	}

	/** The first column of each row as a number. */
	public static List<Long> getListOfLongFromResultList(List<?> rows) {
		List<Long> longs = new ArrayList<Long>();
		for (Object row : rows) {
			Object value = row instanceof Object[] ? ((Object[]) row)[0] : row;
			longs.add(value == null ? null : ((Number) value).longValue());
		}
		return longs;
	}

	/** The object as the XML of its JAXB binding. */
	public static String toXml(Object value) {
		try {
			StringWriter xml = new StringWriter();
			JAXBContext.newInstance(value.getClass()).createMarshaller().marshal(value, xml);
			return xml.toString();
		} catch (JAXBException e) {
			throw new IllegalArgumentException("Cannot write " + value.getClass().getName() + " as XML", e);
		}
	}

	/** The object of the class that the XML binds; null for no XML. */
	public static <T> T fromXml(String xml, Class<T> type) {
		if (xml == null) {
			return null;
		}
		try {
			return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml)));
		} catch (JAXBException e) {
			throw new IllegalArgumentException("Cannot read " + type.getName() + " from XML", e);
		}
	}

	/** A copy of the list of users, to be given further data without changing the list read. */
	public static List<IDCUser> cloneIDCUserList(List<IDCUser> users) {
		return new ArrayList<IDCUser>(users);
	}
}

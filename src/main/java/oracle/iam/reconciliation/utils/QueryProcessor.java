package oracle.iam.reconciliation.utils;

import java.sql.ResultSet;

/**
 * Makes the answer of a query from its rows.
 */
public interface QueryProcessor<T> {

    T process(ResultSet rs) throws Exception;
}

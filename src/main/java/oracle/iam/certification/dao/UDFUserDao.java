/*
 * Declares a batch insert of IDCUser lists, a per-user value map narrowed by udf filters, and a
 * paged IDCUser search combining plain filters, udf filters and a flag for excluding reassigned
 * line items.
 */
package oracle.iam.certification.dao;

import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;

/** The user snapshots of certifications with their user-defined fields. */
public interface UDFUserDao {

    void insertUserUDFList(List<IDCUser> users);

    Map<String, Object> getUDFMap(Long userId, Map<String, Object> udfFilters);

    List<IDCUser> getIDCUsersByBatchWithUDF(Map<String, Object> filters, PaginationContext context, Map<String, Object> udfFilters,
            boolean excludeReassignedLineItems);
}

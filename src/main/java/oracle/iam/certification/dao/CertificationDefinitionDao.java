/*
 * Declares the storage contract for CertificationDefinition values: insert returning a Long,
 * update, single lookups by Long id or String name, paged lists filtered by Integer type or by
 * SearchCriteria, deletion by id, and a total returned as a boxed Long.
 */
package oracle.iam.certification.dao;

import java.util.List;

import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/** Certification definitions (table CERT_DEFINITION). */
public interface CertificationDefinitionDao {

    Long insertDefinition(CertificationDefinition definition);

    void updateDefinition(CertificationDefinition definition);

    CertificationDefinition getDefinitionById(Long id);

    CertificationDefinition getDefinitionByName(String name);

    List<CertificationDefinition> getDefinitionsByType(Integer type, PaginationContext context);

    List<CertificationDefinition> findAllDefinitions(SearchCriteria searchCriteria, PaginationContext context);

    void deleteDefinitionById(Long id);

    Long getCertDefinitionCount();
}

/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of previewing the entities a relation would reach.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.List;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

public interface Previewable {

    RelationshipNavigateResult navigatePreview(List<SearchRule> criterias, SearchCriteria obligation,
            Set<String> attrNames, int depth, long start, long end, String sortAttrName, Navigatable.SortOrder order);
}

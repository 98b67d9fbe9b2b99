/*
 * Stand-in for the authorization service's scope obligation: the criteria that limit the entities
 * an allowed action reaches.
 */
package oracle.iam.platform.authopss.api;

import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface ScopeObligation extends Obligation {

    SearchCriteria getSearchCriteria();
}

/*
 * Stand-in for the entity manager's search rule: a search criteria with a search base and depth
 * for directory-backed entities.
 */
package oracle.iam.platform.entitymgr.vo;

public class SearchRule extends SearchCriteria {

    public enum SearchDepth {
        OBJECT_SCOPE, ONELEVEL_SCOPE, SUBTREE_SCOPE
    }

    private String searchBase;
    private SearchDepth searchDepth;

    public SearchRule(Object firstArgument, Object secondArgument, Operator operator) {
        super(firstArgument, secondArgument, operator);
    }

    public SearchRule(Object firstArgument, Object secondArgument, Operator operator, String searchBase,
            SearchDepth searchDepth) {
        super(firstArgument, secondArgument, operator);
        this.searchBase = searchBase;
        this.searchDepth = searchDepth;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public SearchDepth getSearchDepth() {
        return searchDepth;
    }

    public void setSearchDepth(SearchDepth searchDepth) {
        this.searchDepth = searchDepth;
    }
}

package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/** Access allowed, where an obligation is given only to the items that it selects. */
public class AccessAllowedResult extends CertificationAuthorizationResult {

    private final SearchCriteria obligation;

    public AccessAllowedResult() {
        this(null);
    }

    public AccessAllowedResult(SearchCriteria obligation) {
        this.obligation = obligation;
    }

    public SearchCriteria getObligation() {
        return obligation;
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public String toString() {
        return "allowed" + (obligation == null ? "" : " where " + obligation);
    }
}

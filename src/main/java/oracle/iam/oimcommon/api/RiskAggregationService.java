package oracle.iam.oimcommon.api;

import java.util.List;

import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.vo.RiskContext;

/** Computes the risks of users and of their role grants, accounts and entitlement assignments. */
public interface RiskAggregationService {

	void setDefaultItemRisksInCatalog(RiskConfiguration riskConfiguration);

	void aggregateRiskForUsers(List<Long> userIds, List<Exception> excs, RiskContext riskContext);
}

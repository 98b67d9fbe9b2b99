package oracle.iam.certification.internal.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.internal.api.CertificationServiceInternal;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * The last certification decisions of users (CERT_LAST_DECISION; an id that does not apply is
 * null), for the risk aggregation while the certification service of the certification area
 * (CertificationServiceInternalImpl) is out of the build. Certifications themselves are not kept
 * here, so none has revokes to process.
 */
public class LastCertDecisionsImpl implements CertificationServiceInternal {

	@Override
	public List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> userKeys) {
		List<LastCertDecision> decisions = new ArrayList<LastCertDecision>();
		ListBatcher<Long> batcher = new ListBatcher<Long>(userKeys, 1000);
		while (batcher.hasValues()) {
			decisions.addAll(new NamedParameterJdbcTemplate(Platform.getOperationalDS()).query(
					"SELECT IAM_USER_ID, IAM_ROLE_ID, IAM_ACCOUNT_ID, IAM_ATTR_VAL_ID, LAST_DECISION, SIGN_OFF_DATE"
							+ " FROM CERT_LAST_DECISION WHERE IAM_USER_ID IN ( :users )",
					Map.of("users", batcher.getValues()), (rs, i) -> {
						LastCertDecision decision = new LastCertDecision();
						decision.setUserId(rs.getObject("IAM_USER_ID", Long.class));
						decision.setRoleId(rs.getObject("IAM_ROLE_ID", Long.class));
						decision.setAccountId(rs.getObject("IAM_ACCOUNT_ID", Long.class));
						decision.setAttributeValueId(rs.getObject("IAM_ATTR_VAL_ID", Long.class));
						decision.setDecision(rs.getObject("LAST_DECISION", Integer.class));
						decision.setSignOffDate(rs.getTimestamp("SIGN_OFF_DATE"));
						return decision;
					}));
			batcher.next();
		}
		return decisions;
	}

	@Override
	public void processCertificationRevokes(Long certificationKey) throws RemediationException, CertificationEngineException {
		throw new RemediationException("No certification " + certificationKey + " is kept, so it has no revokes to process");
	}
}

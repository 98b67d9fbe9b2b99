/*
 * Adds two internal operations to the public CertificationService: finding the last certification
 * decisions for a list of user keys, and processing revokes for one certification key.
 */
package oracle.iam.certification.internal.api;

import java.util.List;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.RemediationException;
import oracle.iam.certification.vo.LastCertDecision;

public interface CertificationServiceInternal extends CertificationService {

    public List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> userKeys);

    public void processCertificationRevokes(Long certificationKey) throws RemediationException,CertificationEngineException ;

}

package oracle.iam.certification.impl.support;

/**
 * Per its contract, decisions are copied only when the target certification is incremental.
 */
public interface LastDecisionUpdateHelper {

	/**
	 * Copies all last known decisions from last relevant full certification to the new certification if it is incremental
	 * @param certId
	 */
	void storeLastCertificationDecisions(Long certId);

}

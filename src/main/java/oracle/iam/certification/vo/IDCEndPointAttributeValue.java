package oracle.iam.certification.vo;

/** An entitlement value of an application instance as a certification shows it. */
public class IDCEndPointAttributeValue {

	private Long iamAttributeValueId;

	public Long getIamAttributeValueId() {
		return iamAttributeValueId;
	}

	public void setIamAttributeValueId(Long iamAttributeValueId) {
		this.iamAttributeValueId = iamAttributeValueId;
	}
}

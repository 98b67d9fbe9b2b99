package oracle.iam.conf.vo;

import java.io.Serializable;

/**
 * A value that a system property with a lookup may take: the lookup value's encoded and decoded
 * (shown) text.
 */
public class SystemPropertyAllowedValue implements Serializable {

	private final String lkvEncoded;
	private final String lkvDecoded;

	public SystemPropertyAllowedValue(String lkvEncoded, String lkvDecoded) {
		this.lkvEncoded = lkvEncoded;
		this.lkvDecoded = lkvDecoded;
	}

	public String getLkvEncoded() {
		return lkvEncoded;
	}

	public String getLkvDecoded() {
		return lkvDecoded;
	}
}

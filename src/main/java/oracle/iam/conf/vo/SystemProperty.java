package oracle.iam.conf.vo;

import java.io.Serializable;

/**
 * A setting of the system configuration: its value as text.
 */
public class SystemProperty implements Serializable {

	private String ptyValue;

	public String getPtyValue() {
		return ptyValue;
	}
}

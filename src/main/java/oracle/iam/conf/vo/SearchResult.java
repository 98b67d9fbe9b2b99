/*
 * A serializable row of a search listing, filled through setters for key, keyword, name, value,
 * data level and allowed values; of these, only keyword and value have getters.
 */
package oracle.iam.conf.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A system property as a search lists it: key, keyword, name, value, data level and allowed values.
 */
public class SearchResult implements Serializable {

	/**
	 * A primitive long, so it is 0 until set, whereas SystemProperty holds its key as text.
	 */
	private long id;
	private String ptyKeyword;
	private String ptyName;
	private String ptyValue;
	private String ptyDataLevel;
	private List<SystemPropertyAllowedValue> allowedValue;

	public void setId(long id) {
		this.id = id;
	}

	public String getPtyKeyword() {
		return ptyKeyword;
	}

	public void setPtyKeyword(String ptyKeyword) {
		this.ptyKeyword = ptyKeyword;
	}

	public void setPtyName(String ptyName) {
		this.ptyName = ptyName;
	}

	public String getPtyValue() {
		return ptyValue;
	}

	public void setPtyValue(String ptyValue) {
		this.ptyValue = ptyValue;
	}

	public void setPtyDataLevel(String ptyDataLevel) {
		this.ptyDataLevel = ptyDataLevel;
	}

	public void setAllowedValue(List<SystemPropertyAllowedValue> allowedValue) {
		this.allowedValue = allowedValue;
	}
}

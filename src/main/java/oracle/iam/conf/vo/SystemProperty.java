package oracle.iam.conf.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A setting of the system configuration, a row of table PTY: its key (id), keyword, name and value
 * as text, its data level, its lookup of allowed values, its authors and its row version (the
 * time of its last change).
 */
public class SystemProperty implements Serializable {

	private String id;
	private String ptyKeyword;
	private String ptyName;
	private String ptyValue;
	private String ptyDataLevel;
	private String lkuKey;
	private String ptyCreateby;
	private String ptyUpdateby;
	private Date ptyRowver;
	private List<SystemPropertyAllowedValue> allowedValues;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPtyKeyword() {
		return ptyKeyword;
	}

	public void setPtyKeyword(String ptyKeyword) {
		this.ptyKeyword = ptyKeyword;
	}

	public String getPtyName() {
		return ptyName;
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

	public String getPtyDataLevel() {
		return ptyDataLevel;
	}

	public void setPtyDataLevel(String ptyDataLevel) {
		this.ptyDataLevel = ptyDataLevel;
	}

	public String getLkuKey() {
		return lkuKey;
	}

	public void setLkuKey(String lkuKey) {
		this.lkuKey = lkuKey;
	}

	public String getPtyCreateby() {
		return ptyCreateby;
	}

	public void setPtyCreateby(String ptyCreateby) {
		this.ptyCreateby = ptyCreateby;
	}

	public String getPtyUpdateby() {
		return ptyUpdateby;
	}

	public void setPtyUpdateby(String ptyUpdateby) {
		this.ptyUpdateby = ptyUpdateby;
	}

	public Date getPtyRowver() {
		return ptyRowver;
	}

	public void setPtyRowver(Date ptyRowver) {
		this.ptyRowver = ptyRowver;
	}

	public List<SystemPropertyAllowedValue> getAllowedValues() {
		return allowedValues;
	}

	public void setAllowedValues(List<SystemPropertyAllowedValue> allowedValues) {
		this.allowedValues = allowedValues;
	}
}

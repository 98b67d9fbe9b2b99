package oracle.iam.catalog.vo;

import java.io.Serializable;

/** The definition of a catalog attribute: its column, whether it is user-defined and whether certifications show it. */
public class MetaDataDefinition implements Serializable {

	private String dbColumnName;
	private boolean udf;
	private boolean certifiable;

	public String getDbColumnName() {
		return dbColumnName;
	}

	public void setDbColumnName(String dbColumnName) {
		this.dbColumnName = dbColumnName;
	}

	public boolean isUdf() {
		return udf;
	}

	public void setUdf(boolean udf) {
		this.udf = udf;
	}

	public boolean isCertifiable() {
		return certifiable;
	}

	public void setCertifiable(boolean certifiable) {
		this.certifiable = certifiable;
	}
}

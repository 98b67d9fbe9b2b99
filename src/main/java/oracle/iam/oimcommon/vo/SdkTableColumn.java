package oracle.iam.oimcommon.vo;

/** A column of a form's table (SDK) flagged by a property (SDP): the form's key and table, the property, the column. */
public class SdkTableColumn {

	private Long id;
	private String name;
	private String propertyName;
	private String columnName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
}

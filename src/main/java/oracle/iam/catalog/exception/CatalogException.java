package oracle.iam.catalog.exception;

/** A failure of the catalog service, with its error code and the code's data. */
public class CatalogException extends Exception {

	private final String errorCode;
	private final Object[] errorData;

	public CatalogException(String message, String errorCode) {
		this(message, errorCode, null);
	}

	public CatalogException(String message, String errorCode, Object[] errorData) {
		super(message);
		this.errorCode = errorCode;
		this.errorData = errorData;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public Object[] getErrorData() {
		return errorData;
	}
}

package oracle.iam.catalog.exception;

/** A failure of the catalog service, with its error code. */
public class CatalogException extends Exception {

	private final String errorCode;

	public CatalogException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public CatalogException(String message, String errorCode, Object[] errorData) {
		this(message, errorCode);
	}

	public String getErrorCode() {
		return errorCode;
	}
}

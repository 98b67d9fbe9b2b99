/*
 * Checked exception whose four constructors pass any message and cause straight to Exception.
 */
package oracle.iam.wsschema.exception;

public class SPMLException extends Exception {

	/**
	 * Leaves both message and cause null.
	 */
	public SPMLException() {

	}

	public SPMLException(String message) {
		super(message);
	}

	public SPMLException(Throwable cause) {
		super(cause);
	}

	public SPMLException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Checked exception that carries only a caller-supplied message.
 */
package oracle.iam.tasklist.exception;

public class MoreThanOneSpaceException extends Exception {
	public MoreThanOneSpaceException(String message) {
		super(message);
	}
}

/*
 * Checked exception that carries only a caller-supplied message.
 */
package oracle.iam.tasklist.exception;

public class NoSpaceException extends Exception {
	public NoSpaceException(String message) {
		super(message);
	}
}

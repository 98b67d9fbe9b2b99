package oracle.iam.certification.exception;

import org.springframework.dao.DataAccessException;

/**
 * Thrown when an error occurs when parsing parameters within a data input stream.
 */
public class ParameterParsingException extends DataAccessException {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries message text only, with no error key.
	 */
	public ParameterParsingException(String msg) {
		super(msg);
	}
	
}

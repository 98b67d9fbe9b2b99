package oracle.iam.certification.exception;

import org.springframework.dao.DataAccessException;

/**
 * Thrown when an error occurs when encoding data from a data input stream.
 */
public class DataEncodingException extends DataAccessException {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries message text only; no error key is resolved.
	 */
	public DataEncodingException(String msg) {
		super(msg);
	}
	
}

package oracle.iam.notification.impl.util;

import java.util.HashMap;

import oracle.iam.notification.exception.ITResourceNotFoundException;

/**
 * The abstraction to access the parameters of <code>ITResource</code>s.
 */
public interface ITResourceParameterSupport {

	/**
	 * Returns the parameters of an <code>ITResource</code> as a
	 * <code>HashMap</code>.
	 * 
	 * @param itResourceName
	 *            the name of the <code>ITResource</code>.
	 * @return the parameters of the <code>ITResource</code> as a
	 *         <code>HashMap</code>.
	 * 
	 * @throws ITResourceNotFoundException
	 *             if the accessor fails to get the provided parameters from the
	 *             <code>ITResource</code>.
	 */
	HashMap<String, String> getParameters(final String itResourceName) throws ITResourceNotFoundException;
}

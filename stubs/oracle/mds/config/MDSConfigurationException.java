/*
 * Stand-in for the metadata store's error of its configuration.
 */
package oracle.mds.config;

import oracle.mds.exception.MDSException;

public class MDSConfigurationException extends MDSException {

    public MDSConfigurationException(String message) {
        super(message, null);
    }
}

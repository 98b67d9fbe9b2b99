/*
 * Stand-in for the platform's error that no service is registered for the asked class (unchecked: service look-ups don't declare it).
 */
package oracle.iam.platform.utils;

public class NoSuchServiceException extends RuntimeException {
}

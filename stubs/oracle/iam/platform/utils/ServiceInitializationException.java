/*
 * Stand-in for the platform's error that a service cannot be made (unchecked: service look-ups don't declare it).
 */
package oracle.iam.platform.utils;

public class ServiceInitializationException extends RuntimeException {
}

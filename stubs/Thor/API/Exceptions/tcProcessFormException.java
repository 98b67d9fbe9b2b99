/*
 * Stand-in for the legacy engine's error that a process form cannot be read.
 */
package Thor.API.Exceptions;

public class tcProcessFormException extends Exception {
}

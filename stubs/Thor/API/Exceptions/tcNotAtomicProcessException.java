/*
 * Stand-in for the legacy engine's error that a process is not an atomic one.
 */
package Thor.API.Exceptions;

public class tcNotAtomicProcessException extends Exception {
}

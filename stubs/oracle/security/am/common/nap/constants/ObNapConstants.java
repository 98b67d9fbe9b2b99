/*
 * Stand-in for the access manager client's constants: the transport security modes.
 */
package oracle.security.am.common.nap.constants;

public class ObNapConstants {

    public enum ObMode { OPEN, SIMPLE, CERT }
}

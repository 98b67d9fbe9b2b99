/*
 * Stand-in for the access manager client's key-value map type (named by resource details, no call made on it).
 */
package oracle.security.am.common.nap.util;

public class ObKeyValMap {
}

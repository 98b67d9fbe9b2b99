/*
 * Stand-in for the access manager client's ObWebResrcOp type (named by resource details, no call made on it).
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObWebResrcOp {
}

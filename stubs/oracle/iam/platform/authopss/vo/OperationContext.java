/*
 * Stand-in for the authorization service's context of an operation that a caller gets with an
 * entity (a request's context, for example), and hands back with a later operation on it.
 */
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;

public abstract class OperationContext implements Serializable {
}

/*
 * Stand-in for the authorization service's obligation: a condition that comes with an allowed
 * action.
 */
package oracle.iam.platform.authopss.vo;

public interface Obligation {

    /** The obligation's id (a PolicyConstants.Obligations id). */
    String getName();
}

/*
 * Stand-in for the authorization service's plug-in point that tells, in a certification's
 * context, whether the signed-in user may view the request that provisioned an item.
 */
package oracle.iam.platform.authopss.spi;

public interface CertificationContextResolver {

    boolean hasProvisionedByRequestViewAccess(String requestId);
}

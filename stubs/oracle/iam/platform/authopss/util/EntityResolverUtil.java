/*
 * Stand-in for the authorization service's resolvers of application instances and entitlements:
 * the resolver beans of META-INF/server-context.xml named "appInstanceResolver" and
 * "entitlementResolver".
 */
package oracle.iam.platform.authopss.util;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;

public class EntityResolverUtil {

    public static IExternalEntityResolver getAppInstanceResolver() {
        return Platform.getBean("appInstanceResolver", IExternalEntityResolver.class);
    }

    public static IExternalEntityResolver getEntitlementResolver() {
        return Platform.getBean("entitlementResolver", IExternalEntityResolver.class);
    }
}

/*
 * Declares lookups of application instances by key and by entitlement key, and two filters that
 * keep only the instance keys whose catalog risk, or entitlements' risk, is high.
 */
package oracle.iam.oimcommon.api;

import java.util.Set;
import java.util.List;
import java.util.Map;
import oracle.iam.oimcommon.vo.ApplicationInstance;

public interface ApplicationInstanceService {

    List<ApplicationInstance> getApplicationInstancesByIds(List<Long> values);

    Map<Long, List<Long>> getApplicationInstanceEntitlementIdsMap(List<Long> entitlementIds);

    Set<Long> filterHighItemRiskEndpointIds(Set<Long> appInstanceIds);

    Set<Long> filterHighItemRiskEntitlementEndpointIds(Set<Long> appInstanceIds);
}

package oracle.iam.oimcommon.api;

import java.util.Set;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import oracle.iam.oimcommon.vo.ApplicationInstance;

public interface ApplicationInstanceService {

    List<ApplicationInstance> getApplicationInstancesByIds(List<Long> a1);

    List<ApplicationInstance> getApplicationInstancesByIds(ArrayList<Long> a1);

    Map<Long, List<Long>> getApplicationInstanceEntitlementIdsMap(List<Long> a1);

    Set<Long> filterHighItemRiskEndpointIds(Set<Long> appInstanceIds);

    Set<Long> filterHighItemRiskEntitlementEndpointIds(Set<Long> appInstanceIds);
}

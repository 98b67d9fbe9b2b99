/*
 * Declares one lookup that returns the keys of certifiable resource types.
 */
package oracle.iam.oimcommon.api;

import java.util.List;

public interface ResourceService {

    List<Long> getCertifiableResourceTypeIds();
}

/*
 * Stand-in for the entity manager's data-provider SPI: the capability of turning entity keys in search values into directory names.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Collection;

public interface SearchCriteriaConvertable {

    String swapDNGUID(String attrName, String value);

    Collection<String> swapDNGUID(String attrName, Collection<String> values);
}

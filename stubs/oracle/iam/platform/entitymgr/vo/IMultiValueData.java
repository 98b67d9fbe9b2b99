/*
 * Stand-in for the entity manager's value of a multivalued attribute.
 */
package oracle.iam.platform.entitymgr.vo;

import java.util.Collection;

public interface IMultiValueData extends Collection<Object> {
}

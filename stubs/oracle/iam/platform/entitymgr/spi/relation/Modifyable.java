/*
 * Stand-in for the entity manager's relation-provider SPI: the relation capability Modifyable (a marker here; no caller in the build calls its methods).
 */
package oracle.iam.platform.entitymgr.spi.relation;

public interface Modifyable {
}

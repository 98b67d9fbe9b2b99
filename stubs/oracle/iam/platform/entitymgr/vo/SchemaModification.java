/*
 * Stand-in for the entity manager's description of one change to an entity's store schema (no
 * caller reads its parts yet).
 */
package oracle.iam.platform.entitymgr.vo;

public class SchemaModification {
}

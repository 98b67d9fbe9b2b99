/*
 * Stand-in for the entity manager's SchemaUpdateException: the entity's store refused a schema change. Unchecked, like its siblings here.
 */
package oracle.iam.platform.entitymgr;

public class SchemaUpdateException extends RuntimeException {

    public SchemaUpdateException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the entity manager's data-provider SPI: the result of a create call: the new entity's id on success.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderCreateResult extends DataProviderResult {

    public DataProviderCreateResult(Status status) {
        super(status);
    }

    /** On success the text is the new entity's id; on failure it is the failure's text. */
    public DataProviderCreateResult(Status status, String id) {
        super(status);
        setId(id);
    }
}

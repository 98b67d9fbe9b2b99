package oracle.iam.identity.usermgmt.dao;

import java.util.Date;

/**
 * A proxy's row: the original and the proxy user, the dates it runs between, and when it was made
 * and last changed.
 */
public class ProxyDTO {

    private long id;
    private long originalUserEntityId;
    private long proxyUserEntityId;
    private Date startDate;
    private Date endDate;
    private Date creationDate;
    private Date lastUpdatedDate;

    public void setId(long id) {
        this.id = id;
    }

    public void setOriginalUserEntityId(long originalUserEntityId) {
        this.originalUserEntityId = originalUserEntityId;
    }

    public void setProxyUserEntityId(long proxyUserEntityId) {
        this.proxyUserEntityId = proxyUserEntityId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}

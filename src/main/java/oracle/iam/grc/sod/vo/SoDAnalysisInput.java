package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * What an SoD analysis is asked about: a user with duties, or duties alone; a retry interval
 * above zero marks a request that is sent again.
 */
public class SoDAnalysisInput implements Serializable {

    private User user;
    private Duty[] duties;
    private int retryInterval;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Duty[] getDuties() {
        return duties;
    }

    public void setDuties(Duty[] duties) {
        this.duties = duties;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }
}

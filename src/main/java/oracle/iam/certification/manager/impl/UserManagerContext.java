package oracle.iam.certification.manager.impl;

import oracle.iam.oimcommon.vo.MTSRMStopWatches;

/** A step of the user certification manager: the stop watches that time it, under its title. */
public class UserManagerContext {

    private final MTSRMStopWatches stopWatches;

    public UserManagerContext(String title) {
        this.stopWatches = new MTSRMStopWatches(title);
    }

    public MTSRMStopWatches getMTSRMStopWatches() {
        return stopWatches;
    }
}

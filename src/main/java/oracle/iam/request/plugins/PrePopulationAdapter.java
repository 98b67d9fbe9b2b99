package oracle.iam.request.plugins;

import java.io.Serializable;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in point: computes the value that an attribute of a data set is filled with before the
 * requester sees it.
 */
public interface PrePopulationAdapter {

    /** The value for the request data so far, or null for none. */
    Serializable prepopulate(RequestData requestData);
}

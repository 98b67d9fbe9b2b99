package oracle.iam.request.api;

import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.mds.core.MDSSession;

/**
 * Changes to the request datasets, made within a metadata-store session.
 */
public interface RequestDataSetInternalService {

    void updateRequestDataSet(RequestDataSet dataset, MDSSession session) throws RequestServiceException;
}

package oracle.iam.request.api;

import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;

/**
 * The request datasets: the attributes that requests of an entity type and operation carry.
 */
public interface RequestDataSetService {

    /** The datasets of the entity type; of the operation when one is given. */
    List<RequestDataSet> getRequestDataSets(OIMType entityType, String operation) throws RequestServiceException;
}

package oracle.iam.plugins;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in point: decides whether the data needs a segregation-of-duties check, which turns an
 * operation into a request.
 */
public interface SODCheckObligation {

    boolean isSODCheckRequired(RequestData requestData);
}

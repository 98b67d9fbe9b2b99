/*
 * Sends an updated proxy assignment to the BPEL layer as an orchestration action. The inherited
 * setup call parses the orchestration parameters first, because prepareMap and the BPEL call then
 * rely on the inherited originalUserLogin and proxyId that it fills.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The Class UpdateProxyActionHandler.
 */
public class UpdateProxyActionHandler extends ProxyActionHandler {

   /* (non-Javadoc)
    * @see oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
    */
   @Override
   public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
      // Passed into the failure exception so the error names the method where it happened.
      final String METHOD_NAME = "execute";
      HashMap<String, Serializable> contextParams = orchestration.getParameters();
      // parsing parameters from orchestration object
      setup(contextParams);
      //call BPEL to update proxy attributes 
      Map<String, Object> proxyAttrsMap = prepareMap();
      // A new BPELUtils is built for each call, bound to the original user's login.
      try {
    	  BPELUtils bpelUtility = new BPELUtils(originalUserLogin);
    	  bpelUtility.updateVacationRule(proxyId, proxyAttrsMap);
      } catch (Exception e) {
    	  // The underlying cause, when there is one, is wrapped instead of the outer exception, so
    	  // the event failure reports the root error under IAM-3050159.
    	  throw UserManagerUtils.createEventFailedException((e.getCause() == null ? e : e.getCause()), METHOD_NAME, "IAM-3050159");
      }
      // An empty string is returned on success, so this handler gives the caller no entity id.
      return new ContextAwareString("");
   }
}

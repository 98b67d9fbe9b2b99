/*
 * Session listener that destroys the workflow context stored in an HTTP session when that session
 * ends. It reads the workflow connection settings from the platform configuration and builds an
 * RMI or SOAP workflow service client. It destroys the context through the task query service and
 * then removes it from the session. Errors are logged and never thrown, so session teardown
 * carries on.
 */
package oracle.iam.tasklist.impl;

import java.util.HashMap;
import java.util.logging.Level;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.client.IWorkflowServiceClientConstants.CONNECTION_PROPERTY;
import oracle.bpel.services.workflow.client.WorkflowServiceClientFactory;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.config.BPELConfig;

public class SOASessionListener implements HttpSessionListener{
    public SOASessionListener() {
        super();
    }
    
    @Override
    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
    }
    
    @Override
    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        final String METHOD = "sessionDestroyed";
        TaskListSupport.LOGGER.entering("SOASessionListener", METHOD);
        
        HttpSession session = httpSessionEvent.getSession();
        
        // The cast throws ClassCastException if the attribute holds another type; this happens
        // before the try block and is not caught here.
        IWorkflowContext ctx = (IWorkflowContext)session.getAttribute("BPEL_USER_CTX");
        //No workflow context in this session, so there is nothing to destroy.
        if(ctx == null){
            // Returning here skips the exiting log entry.
            return;
        }
        
        try{
            BPELConfig bpelConfig = Platform.getConfiguration().getBPELConfig();
            String user = bpelConfig.getUserName();
            String password = bpelConfig.getPassword();
            String soapurl = bpelConfig.getSoapUrl();
            String rmiurl = bpelConfig.getRmiUrl();
            String connectionType = bpelConfig.getType();
            String factory = bpelConfig.getFactory();
            
            IWorkflowServiceClient wfSvcClient = null;
            HashMap<CONNECTION_PROPERTY, String> props = new HashMap<CONNECTION_PROPERTY, String>();
            
            // Type matching ignores case; a null type throws NullPointerException, which the catch
            // below logs.
            if(connectionType.equalsIgnoreCase("RMI")){
                // RMI builds a REMOTE client from the EJB provider URL, the initial context
                // factory and the configured user and password.
                props.put(CONNECTION_PROPERTY.EJB_PROVIDER_URL, rmiurl);
                props.put(CONNECTION_PROPERTY.EJB_INITIAL_CONTEXT_FACTORY, factory);
                props.put(CONNECTION_PROPERTY.EJB_SECURITY_CREDENTIALS, password);
                props.put(CONNECTION_PROPERTY.EJB_SECURITY_PRINCIPAL, user);
                wfSvcClient = WorkflowServiceClientFactory.getWorkflowServiceClient("REMOTE", props, null);
            }else if(connectionType.equalsIgnoreCase("SOAP")){
                // SOAP needs only the endpoint root, in dynamic mode.
                props.put(CONNECTION_PROPERTY.MODE, "dynamic");
                props.put(CONNECTION_PROPERTY.SOAP_END_POINT_ROOT, soapurl);
                wfSvcClient = WorkflowServiceClientFactory.getWorkflowServiceClient("SOAP", props, null);
            }else{
                // Any other type is thrown to the catch below, so the context is left in place.
                throw new Exception("Incorrect connection type. Should be either soap or rmi !!");
            }
            
            TaskListSupport.LOGGER.log(Level.INFO, "SessionListen: Destroying the SOA session Context in session: " + session.getId());
            // The context is destroyed before the attribute is removed, so a failed destroy leaves
            // the attribute set.
            wfSvcClient.getTaskQueryService().destroyWorkflowContext(ctx);
            session.removeAttribute("BPEL_USER_CTX");
            TaskListSupport.LOGGER.log(Level.INFO, "Context Destroyed");
        }catch(Exception e){
            //No need to throw any error. Just log the error.
            TaskListSupport.LOGGER.log(Level.SEVERE, e.getMessage());
            e.printStackTrace();
        }
        
        TaskListSupport.LOGGER.exiting("SOASessionListener", METHOD);
    }
}

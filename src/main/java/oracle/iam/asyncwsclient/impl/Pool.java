/*
 * Keeps one process-wide pool of PostProcessingPluginRequestPort proxies built from a single
 * FaCallbackClientEp, so proxies carrying a security policy can be reused rather than rebuilt each
 * call. Callers get the singleton from getInstance. They call take to pop a queued proxy, with its
 * endpoint address reset, or to create one when the queue is empty, and they hand it back through
 * recycle. The pool tracks one policy name: take adopts a new name and discards all queued
 * proxies, and recycle drops any proxy returned under a name that no longer matches.
 */
package oracle.iam.asyncwsclient.impl;

import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import javax.xml.ws.BindingProvider;

import oracle.iam.callbacks.common.CallbackLogger;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

/**
 * Pool of PostProcessingPluginRequestPort stubs that are reused between calls
 */
public class Pool {
    
    private FaCallbackClientEp service;
    private String policyName;
    /**
     * The queue is static but assigned in the private constructor, which getInstance runs only
     * once, so it is created a single time.
     */
    private static volatile ConcurrentLinkedQueue<PostProcessingPluginRequestPort> queue;  
    private static volatile Pool pool;
        
    private Pool(FaCallbackClientEp service, String policyName) {  
        this.service = service;
        this.policyName = policyName;       
        queue = new ConcurrentLinkedQueue<PostProcessingPluginRequestPort>();        
    }

    /**
     * Only the first call's arguments are kept. For example, getInstance(s1, "A") followed by
     * getInstance(s2, "B") still returns the pool holding s1 and "A"; the policy changes only
     * through take.
     */
    public synchronized static Pool getInstance(FaCallbackClientEp service, String policyName) {
        if (null == pool) {
            pool = new Pool(service, policyName);
        }
        return pool;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Prevent clone
        throw new CloneNotSupportedException();
    }
  
    /**
     * Get (pop or create) PostProcessingPluginRequest port
     * @return The PostProcessingPluginRequestPort instance
     */
    public final PostProcessingPluginRequestPort take(String endPoint, String policyName) {
        synchronized (this) {
        // Objects.equals treats two nulls as equal. For example, with the pool at "A", take(ep,
        // "B") logs the change, stores "B" and clears the queue, so the poll below finds nothing
        // and create builds a proxy under "B".
        if (!Objects.equals(this.policyName, policyName)) {
            Object[] params = {this.policyName, policyName};
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030306", params);
            
            this.policyName = policyName;
            queue.clear(); // We have to re-assemble all stubs
        }
        }
        
        Object[] params = {endPoint, policyName, queue.size()};
        CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030302", params); 
        // Polling is non-blocking and happens outside the synchronized block, so two threads
        // taking from an empty queue each create their own proxy.
        PostProcessingPluginRequestPort port = queue.poll();
        if (null == port) {
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030303", params);
            return create(endPoint, policyName);
        }
        // Reset the endpoint address as the endPoint might have changed
        ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                                                        endPoint);
        CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030304", params);
        return port;
    }
    
    /**
     * Recycle or abandon the PostProcessingPluginRequestPort object
     * @param port PostProcessingPluginRequestPort instance
     */
    public final synchronized void recycle(String endPoint, String policyName, PostProcessingPluginRequestPort port) {
        // A proxy taken under "A" but returned after another caller switched the pool to "B" is
        // not queued, so proxies with a stale policy are never handed out again.
        if (Objects.equals(this.policyName, policyName)) {
            // Log the endPoint to be helpful for tracking
            Object[] params = {endPoint, policyName, queue.size()};
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030307", params); 
            queue.offer(port);
        } else {
            // Don't put into the queue when the policy is changed
            port = null;
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030301");
        }
    }
    
    /**
     * Create a PostProcessingPluginRequestPort instance
     */
    protected PostProcessingPluginRequestPort create(String endPoint, String policyName) {
        // Log the endPoint to be helpful for tracking
        Object[] params = {endPoint, policyName, queue.size()};
        CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030308", params);
         
        PostProcessingPluginRequestPort port;
        
        // A null or empty policy name yields a proxy without a SecurityPolicyFeature; any other
        // name is applied as the policy.
        if (policyName != null && !policyName.equals("")) {        
            final SecurityPolicyFeature[] spf = 
                new SecurityPolicyFeature[] { new SecurityPolicyFeature(policyName) };
            port = service.getPostProcessingPluginRequestPortPt(spf);
        } 
        else {
            port = service.getPostProcessingPluginRequestPortPt();
        }
        
        ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, 
                                                        endPoint);

        return port;
    }  
}

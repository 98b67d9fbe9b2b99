/*
 * Sends a one-way completion request to a callback endpoint. complete builds a fresh service,
 * reads the configured OWSM client policy, and runs one of four setup methods. Each setup method
 * assigns the port field, and three of them also attach a SecurityPolicyFeature and values read
 * from the credential store. complete then points the port at the caller's endpoint, appends a
 * ClientHandler and invokes the call. The setup methods need service to be assigned first, and
 * complete needs them to have set port. Both are instance fields, so concurrent calls on one
 * object share them.
 */
package oracle.iam.asyncwsclient.impl;

import java.util.List;
import java.util.logging.Level;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.common.CallbackLogger;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.config.CSFCredentialProvider;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

public class CompletionClientServiceImpl {
    public CompletionClientServiceImpl() {
        super();
    }
    /**
     * Both fields are replaced on every complete call; port holds whichever proxy the chosen setup
     * method built.
     */
    private CompletionClientEp service;
    private CompletionPluginPort port;

    public void complete(CompletionRequest completionRequest,
                         String endPoint) throws Exception {

        service = new CompletionClientEp();        
        // The name is matched against three constants ignoring case, so
        // "ORACLE/WSS_USERNAME_TOKEN_CLIENT_POLICY" selects the username-token setup; null or any
        // unmatched value falls through to setupForNoPolicy.
        String policyName =
                    Platform.getConfiguration().getCallbackOwsmSecurityPolicy();

        if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
            CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030098", policyName);
        }
        if (policyName != null &&
            policyName.equalsIgnoreCase(Constants.USERNAME_TOKEN_CLIENT_POLICY)) {
            setupForUsernameTokenPolicy(policyName);
        } else if (policyName != null &&
                   policyName.equalsIgnoreCase(Constants.USERNAME_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY)) {
            setupForUsernameTokenWithMessageProtectionPolicy(policyName);
        } else if (policyName != null &&
        	       policyName.equalsIgnoreCase(Constants.SAML_TOKEN_WITH_MESSAGE_PROTECTION_CLIENT_POLICY)) {
        	setupForSamlTokenWithMessageProtectionPolicy(policyName);
        } else {
        	setupForNoPolicy();
        }
        if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
            CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030099");
        }
        ((BindingProvider)port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
                                                        endPoint);

        // Binding.getHandlerChain returns a copy, so the handler only takes effect because the
        // modified list is passed back through setHandlerChain.
        Binding binding = ((BindingProvider)port).getBinding();
        List<Handler> handlerList = binding.getHandlerChain();

        handlerList.add(new ClientHandler());
        binding.setHandlerChain(handlerList);
        if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
            CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030079");
        }
        // The operation is one-way, so this returns without a response object.
        port.complete(completionRequest);
        if (CallbackLogger.LOGGER.isLoggable(Level.FINEST)) {
            CallbackLogger.LOGGER.log(Level.FINEST, "IAM-2030080");
        }
    }
    
    private void setupForNoPolicy() {
    	CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030122");
        port = service.getCompletionPluginPortPt();
        // There is no need to set username or password
    }
    
    /**
     * Attaches the policy feature, reads the user and password stored under appid.credentials from
     * the credential provider's default map, and puts them in the request context for the policy
     * to use. A lookup failure prints the trace and rethrows, leaving port built but without
     * credentials.
     */
    private void setupForUsernameTokenPolicy(String policyName) throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030120");
 
        final SecurityPolicyFeature[] securityFeature =
            new SecurityPolicyFeature[] { new SecurityPolicyFeature(policyName) };
        port = service.getCompletionPluginPortPt(securityFeature);
 
        String username = null;
        String password = null;
        CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
        
        // Currently, appid.credentials is hard-coded as the credential key
        String key = "appid.credentials";
        
        // get the real values...
        try {
            // On a lookup failure the stack trace is printed and the exception is rethrown, so no
            // call is sent.
            username = credentialProvider.getUser(key);
            // getPassword yields a character array, which is turned into a String because the
            // request-context property is set with a string.
            password = new String(credentialProvider.getPassword(key));
            
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", username);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  

        ((BindingProvider)port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY,
                                                        username);
        ((BindingProvider)port).getRequestContext().put(BindingProvider.PASSWORD_PROPERTY,
                                                        password);    	
    }
    
    /**
     * Builds on setupForUsernameTokenPolicy, so port and credentials are already set. It then adds
     * the recipient alias, read as the user field of recipient-alias-key in the
     * oracle.wsm.security map.
     */
    private void setupForUsernameTokenWithMessageProtectionPolicy(String policyName) 
    	throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030121");
    	
    	setupForUsernameTokenPolicy(policyName);
    	
        String recipientAlias = null;
        String recipientAliasKey = "recipient-alias-key";
        CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
        
        try {
        	// The recipient key is stored in map oracle.wsm.security
        	credentialProvider.setMap("oracle.wsm.security");
            // The alias is stored as the user field of the recipient-alias-key entry. On failure
            // the exception is rethrown.
            recipientAlias = credentialProvider.getUser(recipientAliasKey);
            
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", recipientAlias);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  
        
        ((BindingProvider)port).getRequestContext().put("oracle.wsm.keystore.recipient.alias",
                                                        recipientAlias);
    }
    
    /**
     * Like the username-token setup, but only the user name from appid.credentials goes into the
     * context, with oracle.wsm.subject.precedence set to "false", plus the recipient alias from
     * oracle.wsm.security.
     */
    private void setupForSamlTokenWithMessageProtectionPolicy(String policyName) 
        	throws Exception {
        CallbackLogger.LOGGER.log(CallbackHelper.CALLBACK_DEBUG_LEVEL, "IAM-2030133");

        final SecurityPolicyFeature[] securityFeature = 
        	        new SecurityPolicyFeature[] { new SecurityPolicyFeature(policyName) };
        port = service.getCompletionPluginPortPt(securityFeature);
     
        String username = null;
        CSFCredentialProvider credentialProvider = new CSFCredentialProvider();
        
        // Currently, appid.credentials is hard-coded as the credential key
        String key = "appid.credentials";
        
        // get the real values...
        try {
        	username = credentialProvider.getUser(key);
        	            
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", username);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  
        
        ((BindingProvider) port).getRequestContext().put(BindingProvider.USERNAME_PROPERTY, 
                                                        username);
        ((BindingProvider)port).getRequestContext().put("oracle.wsm.subject.precedence", 
                                                        "false");
        
        String recipientAlias = null;
        String recipientAliasKey = "recipient-alias-key";
        // A new provider is made because setMap switches the map for later lookups; the earlier
        // appid.credentials read used the default map.
        credentialProvider = new CSFCredentialProvider();
        
        try {
        	// The recipient key is stored in map oracle.wsm.security
        	credentialProvider.setMap("oracle.wsm.security");
        	recipientAlias = credentialProvider.getUser(recipientAliasKey);
            
            CallbackLogger.LOGGER.log(Level.INFO, "IAM-2030116", recipientAlias);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }  
        
        ((BindingProvider) port).getRequestContext().put("oracle.wsm.keystore.recipient.alias", 
                                                         recipientAlias);        
    }
}

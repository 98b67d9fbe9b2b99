/*
 * Implements internal provisioning operations: pushing a future-grant entitlement to its target,
 * setting an account's application instance and type, looking up entitlement instances, accounts
 * and pending account requests, and calling a small whitelist of legacy API methods by reflection.
 * The two write operations run their work inside an OIM transaction callback with required
 * propagation, then surface an exception recorded on the transaction result as a
 * GenericProvisioningException. Lookups delegate to DOBProvisioningUtil, the default provisioning
 * mechanism or the request internal service. The legacy path checks the static whitelist first,
 * then the caller's view-search right on application instances, and ends the legacy authentication
 * it began in a finally block.
 */
package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.tx.OIMTransactionResult;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.DOBProvisioningMechanism;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.spi.ProvisioningMechanismFactory;
import oracle.iam.provisioning.spi.ProvisioningMechanismIntf;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class ProvisioningServiceInternalImpl
    implements ProvisioningServiceInternal {
    /**
     * One whitelisted legacy method: its name plus the parameter types that Class.getMethod uses
     * to resolve the exact overload.
     */
    static class APIMethod {
        String methodName;
        Class[] methodSignature;

        APIMethod(String name, Class[] signature) {
            methodName = name;
            methodSignature = signature;
        }
    }
    
    /**
     * Whitelist keyed by fully qualified interface name, filled once in the static block and only
     * read afterwards; an interface absent from the map cannot be invoked through invokeLegacyAPI
     * at all.
     */
    private static final HashMap<String, APIMethod[]> allowedLegacyAPIS = new HashMap();
    static{
        // Each interface allows exactly one method, and both take a single Map argument.
        allowedLegacyAPIS.put(
                "Thor.API.Operations.tcObjectOperationsIntf",
                new APIMethod[]{new APIMethod("findObjects", new Class[]{Map.class})});
        allowedLegacyAPIS.put("Thor.API.Operations.tcITResourceInstanceOperationsIntf",
                              new APIMethod[]{new APIMethod("findITResourceInstances",
                                                           new Class[]{Map.class})});
    }

    public ProvisioningServiceInternalImpl() {
        super();
    }

    /**
     * 
     * @param entitlementInstance
     * @throws GenericProvisioningException
     */
    @Override
    public void propagateEntitlementToTarget(final EntitlementInstance entitlementInstance) throws GenericProvisioningException {
       final String METHOD_NAME = "propagateEntitlementToTarget";
        ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                METHOD_NAME);
        ProvisioningLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "entitlement instance key: "+ entitlementInstance.getEntitlementInstanceKey());

        // The grant is rejected unless the status is exactly "Future_Grant" and the valid-from
        // date is not later than now; for example, a Future_Grant whose valid-from date is
        // tomorrow still throws IAM-4062081.
        Date now = new Date (System.currentTimeMillis());
        /*
        * Validate entitlementInstance Date params.
        * Check if the entitlement instance is of type Future Grant and
        * If valid_from_date is in the past.
        */
        if(!entitlementInstance.getStatus().equals("Future_Grant")
            || entitlementInstance.getValidFromDate().after(now))
        {
            // The message parameters are the class/method location string and the entitlement's
            // display name.
            Serializable[] params ={ getClass().getName() + "/" +
            METHOD_NAME, entitlementInstance.getEntitlement().getDisplayName() };
            ProvisioningLogger.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-4062081");
            String errorMessage = LRB.DEFAULT.getString("IAM-4062081",
                                                        params);
            throw new GenericProvisioningException("IAM-4062081",
                                                   errorMessage,
                                                   params);

        }
        /*
         * Execute the target grant logic in a transaction
         */
        
        oracle.iam.platform.tx.OIMTransactionManager txManager =
            oracle.iam.platform.Platform.getOIMTransactionManager();
        // Required propagation makes the callback join a transaction the caller already has open,
        // or start a new one if there is none.
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

        OIMTransactionResult txResult =
            txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {
            @Override
            public void processWithoutResult(TransactionStatus txStatus) throws Exception {
                // Passing null asks the factory for a mechanism without naming one.
                ProvisioningMechanismIntf objProvisioningMechanism =
                    ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(null);
     
                try {
                    ContextManager.USERDETAILS.KEY.getKey();
                    String.valueOf(entitlementInstance.getUsrKey());
                    String.valueOf(entitlementInstance.getEntitlement().getEntitlementKey());
                    // The grant flag is set in the context for the duration of
                    // grantEntitlementToTarget, and the finally block below clears it again.
                    ContextManager.setValue("propagateEntitlementGrantFlag",
                                            new ContextAwareString("true"),
                                            true);
                    // REQUEST_KEY is put into the context only when the entitlement instance
                    // carries a non-empty request key.
                    String reqKey = entitlementInstance.getRequestKey();
                    if (reqKey != null && !reqKey.equals("")) {
                        ContextManager.setValue("REQUEST_KEY",
                                                new ContextAwareNumber(entitlementInstance.getRequestKey()),
                                                true);
                    }
                    // Performs the actual target grant; any exception other than the one caught
                    // below propagates out of the callback and is recorded on the transaction
                    // result.
                    objProvisioningMechanism.grantEntitlementToTarget(entitlementInstance);
                } catch (EntitlementAlreadyProvisionedException ex) {
                    // Here super is the callback base class, so this asks it not to roll back when
                    // the entitlement already exists on the target; the exception is still
                    // rethrown so the caller sees it.
                    super.setRollBackonException(false);                    
                    throw ex;
                } finally {
                    // Both context values are reset on every exit path, success or failure, so
                    // later work on the same context does not see a stale grant flag or request
                    // key.
                    ContextManager.setValue("propagateEntitlementGrantFlag",
                                            new ContextAwareString("false"),
                                            true);
                    ContextManager.setValue("REQUEST_KEY",
                                            new ContextAwareNumber("0"),
                                            true);
                }
            } });

        // An exception thrown inside the callback comes back through the result rather than
        // propagating directly, so it is rethrown here wrapped in a GenericProvisioningException.
        Throwable t = txResult.getException();
        if(t!=null && t instanceof Exception)
        throw new GenericProvisioningException(t);
        
    }
    
    /*
     * Update the account with application instance key and account type in a transaction 
     */
    @Override
    public void updateAccountWithAppInstanceAndType(final long accountID) throws GenericProvisioningException {
        final String METHOD_NAME = "updateAccountWithAppInstanceAndType";
        ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                METHOD_NAME);
        ProvisioningLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                      "accountId: " + accountID);
        // This is the copy the anonymous callback below captures.
        final long accountid = accountID;
        oracle.iam.platform.tx.OIMTransactionManager txManager =
            oracle.iam.platform.Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

        OIMTransactionResult txResult =
            txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {
            
                @Override
                public void processWithoutResult(TransactionStatus status) throws Throwable {
                    // The update runs inside the transaction, so a failure is recorded on txResult
                    // instead of escaping oimExecute.
                    ProvisioningUtil.updateAccountWithAppInstanceAndType(accountid);      
                }});

        // A GenericProvisioningException from the update is rethrown unchanged, while any other
        // Exception is wrapped, so callers see a single exception type.
        Throwable t = txResult.getException();
        if(t!=null){
            if (t instanceof GenericProvisioningException)
                throw (GenericProvisioningException) t;
            else if (t instanceof Exception)
                throw new GenericProvisioningException(t);
        }
        ProvisioningLogger.LOGGER.exiting(getClass().getName(),
                                               METHOD_NAME);
    }

    /**
     * 
     * @param entitlementKeys
     * @return list EntitlementInstanceVO
     * @throws GenericProvisioningException
     */
    @Override
    public List<EntitlementInstance> findEntitlementInstances(List<String> entitlementKeys) throws GenericProvisioningException {
        final String METHOD_NAME = "findEntitlementInstances";
        ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                METHOD_NAME);
        List<EntitlementInstance> entInstList=null;

            // Pure delegation: the list, including its contents and order, is exactly what
            // DOBProvisioningUtil returns for these keys.
            entInstList = DOBProvisioningUtil.findEntitlementInstances(entitlementKeys);
        ProvisioningLogger.LOGGER.exiting(getClass().getName(),
                                               METHOD_NAME);
        return entInstList;
    }

    /**
     * Looks up the provisioned account with the given key.
     * @param accountID
     * @return AccountVO
     */
    @Override
    public Account findProvisionedAccount(long accountID) throws GenericProvisioningException {
        String METHOD_NAME = "findProvisionedAccount";
        try {
            ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                    METHOD_NAME);
            // The default mechanism is cast to DOBProvisioningMechanism; if the cast fails, the
            // catch below wraps the ClassCastException like any other failure.
            DOBProvisioningMechanism objDOBProvisioningMechanism =
                (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();

            // The second argument, false, is passed through to getAccountDetails unchanged.
            Account vo =
                objDOBProvisioningMechanism.getAccountDetails(accountID, 
                                                                          false);
            return vo;
        } catch (Exception e) {
            // Every exception from the lookup, checked or runtime, is wrapped in a
            // GenericProvisioningException.
            throw new GenericProvisioningException(e);
        }
    }

    /**
     * @param appInstanceKeys
     * @param configParams
     * @return List of AccountVO
     * 
     * @throws GenericProvisioningException
     */
    @Override
    public List<Account> findProvisionedAccounts(List<String> appInstanceKeys,
                                        HashMap<String, Object> configParams) throws GenericProvisioningException {
        final String METHOD_NAME = "findProvisionedAccounts";
        ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                METHOD_NAME);
        List<Account> accountList=null;

        // Delegates with a fixed third argument of true; configParams is passed on unchanged.
        accountList = DOBProvisioningUtil.findProvisionedAccounts(appInstanceKeys, 
                                                                             configParams, 
                                                                             true);

        ProvisioningLogger.LOGGER.exiting(getClass().getName(),
                                               METHOD_NAME);
        return accountList;
    }

    @Override
    public Object invokeLegacyAPI(String interfaceName, String methodName, Object[] params)
        throws GenericProvisioningException, AccessDeniedException {
        final String METHOD_NAME = "invokeLegacyAPI";
        ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                METHOD_NAME);
        ProvisioningLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                      " interface Name: " + interfaceName +
                      " methodName: " + methodName);
        
        // The whitelist is checked before any access check or authentication, so a method that is
        // not listed fails fast with IAM-4062078.
        APIMethod method = getLegacyAPIInfo(interfaceName, methodName);
        if (method == null) {
            Serializable[] errorParams = {
                                        interfaceName + "." + methodName };
            ProvisioningLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                              "Invoking" + interfaceName + "." +
                             methodName + " is not allowed");
            String errorMessage = LRB.DEFAULT.getString("IAM-4062078",
                                                        errorParams);
            throw new GenericProvisioningException("IAM-4062078",
                                                   errorMessage, errorParams);
        }
       // The caller's user key comes from the current context, not from the parameters, so the
       // access check applies to whoever is logged in.
       String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
       // Requires the view-search action on application instances; without it the call throws
       // AccessDeniedException before any legacy service is touched.
       boolean hasAccess = CommonUtil.hasAccessForAppInstance(usrKey,
                                                              PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH);
       if(!hasAccess){
           Serializable[] param ={usrKey, PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH.getId(), 
                                  PolicyConstants.Resources.APPLICATION_INSTANCE.getId()};
           ProvisioningLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4067010", param);           
           throw new AccessDeniedException("IAM-4067010", LRB.DEFAULT.getString("IAM-4067010", param), param,
                                           null);
         }
        
        OIMInternalClient oimClient = null;
        // The user name is read before beginLegacyAuth and passed to endLegacyAuth in the finally
        // block.
        String loggedInUserName = ContextManager.getOIMUser();
        try {
          // Starts the legacy session and returns the client whose getService yields the interface
          // implementation.
          oimClient = CommonUtil.beginLegacyAuth();
          Class<?> c = Class.forName(interfaceName);
          Object inst = oimClient.getService(c);
          // Resolves the method by the whitelisted signature, so for findObjects params must hold
          // one Map; a wrong count or type makes invoke throw, and that lands in the catch below.
          Method m = c.getMethod(methodName, method.methodSignature);
          Object result = m.invoke(inst, params);
        return result;
        } catch (Exception e) {
          // Reflection failures, errors raised inside the invoked method and client failures all
          // end up as IAM-4062078 with the original exception attached as the cause.
          Serializable[] errorParams = {
              interfaceName + "." + methodName };
            ProvisioningLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                              "Exception  occured while invoking " +
                              interfaceName + "." + methodName);
          String errorMessage = LRB.DEFAULT.getString("IAM-4062078",
                                                      errorParams);
          throw new GenericProvisioningException("IAM-4062078",
                  errorMessage, errorParams, e);
        } finally {
          // Runs on success, on a thrown exception and when beginLegacyAuth itself fails, in which
          // case oimClient is still null.
          CommonUtil.endLegacyAuth(oimClient,loggedInUserName);
          ProvisioningLogger.LOGGER.exiting(getClass().getName(),
                                                 METHOD_NAME);
        }
        }
    
    /**
     * Returns the whitelist entry whose name matches methodName, or null if either the interface
     * or the method is unknown.
     */
    private static APIMethod getLegacyAPIInfo(String interfaceName,
                                              String methodName) {
        APIMethod method = null;
        // Example: "Thor.API.Operations.tcObjectOperationsIntf" with "findObjects" returns the
        // entry carrying {Map.class}; the same interface with any other method name falls through
        // the loop and returns null.
        if (!allowedLegacyAPIS.containsKey(interfaceName))
            return null;
        APIMethod methods[] = allowedLegacyAPIS.get(interfaceName);
        // Only the name is compared, so when names repeat, the first entry in the array wins.
        for (int i = 0; i < methods.length; i++) {
            if (methodName.equals(methods[i].methodName)) {
                method = methods[i];
                break;
            }
        }
        return method;
    }

   /**
    * Checks whether an account request is pending.
    * 
    * @param beneficiaryKey beneficiary key
    * @param appInstanceKey application instance key
    * @return true if an account request is pending
    * @throws GenericProvisioningException if there is an error during the
    *         lookup
    */
    @Override
    public boolean isAccountRequestPending(String beneficiaryKey,
                                           String appInstanceKey) throws GenericProvisioningException {
        final String METHOD_NAME = "isAccountRequestPending";
        ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                METHOD_NAME);
        // The request internal service is fetched from the platform on every call rather than
        // cached.
        RequestInternalService requestIntService =
        (RequestInternalService) oracle.iam.platform.Platform.getService(RequestInternalService.class);
        try {
            // The pending check is delegated in full; a RequestServiceException is wrapped so
            // callers only deal with the provisioning exception type.
            return requestIntService.isAccountRequestPending(beneficiaryKey,
                                                             appInstanceKey);
        } catch (RequestServiceException e) {
            throw new GenericProvisioningException(e);
        }
        finally{
            // In a finally block, so the exit is logged whether the lookup returns or throws.
            ProvisioningLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        }
    }
    
    /**
    * Returns the pending account request.
    * 
    * @param beneficiaryKey beneficiary key
    * @param appInstanceKey application instance key
    * @return pending request Value Object
    * @throws GenericProvisioningException if there is an error during the
    *         lookup
    */
    @Override
    public Request getPendingAccountRequest(String beneficiaryKey,
                                           String appInstanceKey) throws GenericProvisioningException {
        final String METHOD_NAME = "getPendingAccountRequest";
        ProvisioningLogger.LOGGER.entering(getClass().getName(),
                                                METHOD_NAME);
        // Same delegation pattern as isAccountRequestPending, but it returns the pending Request
        // itself instead of a flag.
        RequestInternalService requestIntService =
        (RequestInternalService) oracle.iam.platform.Platform.getService(RequestInternalService.class);
        try {
            return requestIntService.getPendingAccountRequest(beneficiaryKey,
                                                             appInstanceKey);
        } catch (RequestServiceException e) {
            throw new GenericProvisioningException(e);
        }
        finally{
            // Logs the exit on both the normal and the exception path.
            ProvisioningLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);

        }
    }

}

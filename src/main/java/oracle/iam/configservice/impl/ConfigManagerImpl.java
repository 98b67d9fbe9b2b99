/*
 * Implements the configuration service for entity attributes, categories, derived attributes and
 * the attribute lists used by search screens. Attribute writes run in a fixed order. First a null
 * entity is rejected, the LDAP name rule is applied and authorization is checked. Next, for a
 * database provider or the organization entity, the data-source object writes the change inside a
 * transaction callback and packages are recompiled. Last comes a "Config" orchestration, whose
 * FAILED or COMPENSATED status is turned into ConfigManagerException. Category create and update,
 * derived attributes and the combined search setting go through orchestration only, while reads,
 * category delete and the single-list search setters call the data-source object directly. Every
 * public method rejects a null entity type, and only the write methods consult
 * isAuthorizationCheckRequired.
 */
package oracle.iam.configservice.impl;

import com.oracle.iam.platform.utils.dbschema.RecompilePackages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.Constants.AttributeOperation;
import oracle.iam.configservice.api.Constants.Entity;
import oracle.iam.configservice.api.Constants.Properties;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.CannotChangeToRequiredYetException;
import oracle.iam.configservice.exception.CannotHideMandatoryWithoutDefaultException;
import oracle.iam.configservice.exception.CannotModifyAttributePropertyException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.DeleteSystemAttributeException;
import oracle.iam.configservice.exception.DuplicateCategoryException;
import oracle.iam.configservice.exception.EmptyAdvancedSearchAttributesException;
import oracle.iam.configservice.exception.EmptySearchResultsException;
import oracle.iam.configservice.exception.EmptySimpleSearchAttributesException;
import oracle.iam.configservice.exception.EncryptedAttributeCannotBeSearchableException;
import oracle.iam.configservice.exception.IncompatibleDataTypesException;
import oracle.iam.configservice.exception.InvalidCharacterException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.exception.SearchResultsNotSubsetException;
import oracle.iam.configservice.exception.SimpleSearchNotSubsetException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.utils.UserConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionException;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.audit.CAFEnhanceAttribute;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Serves the public ConfigManager interface and the internal one from the same methods; its only
 * field is set in the constructor, and each call gets its own data-source object, orchestration
 * and transaction manager from the platform.
 */
public class ConfigManagerImpl implements ConfigManager, ConfigManagerInternal {
	
	/**
	 * Set once by the constructor from the platform service registry and not reassigned
	 * afterwards.
	 */
	private EntityManager m_entityMgr = null;
	
	public ConfigManagerImpl() {
		m_entityMgr = (EntityManager)Platform.getService(EntityManager.class);
	}
	
	
	/**
	 * Creates an attribute on the given entity. The definition is checked and normalized, and for
	 * a database provider or the organization entity it is written through the data source first.
	 * The CREATE orchestration then runs with the same definition, and an LDAP provider also
	 * registers it with CAFEnhanceAttribute. The backend name is set on the caller's own object,
	 * so that change is visible after return.
	 */
	public void addAttribute(final Entity entityType, final AttributeDefinition ad) 
			throws NoSuchEntityException, InvalidCharacterException, AttributeAlreadyExistsException, CategoryDoesNotExistException, 
				AttributeCannotBeRequiredException, AttributeValidationFailedException, ValidationFailedException, AttributeCreateException, 
				ConfigManagerException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "addAttribute", new Object[] {entityType, ad});
		
		/**
		 * In this area we need to check for ldap attributes
		 */
		
		// If the ldap attribute is null or just empty throw validation exception
		if (ad != null && OIMEnv.isLDAPDataProvider() && !Entity.ORGANIZATION.equals(entityType)) {
			// This LDAP rule runs before the null-entity check, so with a null entityType it still
			// applies, because ORGANIZATION.equals(null) is false; a null ad skips the rule
			// entirely.
			String ldapattribute = ad.getLdapName();
			
			// Because of trim(), a name made only of spaces, such as "  ", is rejected just like a
			// null or empty one.
			if ((null == ldapattribute) || (ldapattribute.trim().isEmpty())) {
				// The message for IAM-3022045 is resolved from the resource bundle with the
				// attribute name as its argument.
				String msg = LRB.DEFAULT.getString("IAM-3022045", new Object[] {ad.getName()});
				throw new ValidationFailedException(msg);
			} else {
				// set backend name to the ldap attribute defined
				ad.setBackendName(ldapattribute);
			}
		}
		
		// Coming after the LDAP step, a blank LDAP name is reported ahead of a null entity when
		// both apply.
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
	    // This class returns true here, so the check always runs unless a subclass overrides the
	    // hook; it passes the create-attribute action, code IAM-3021000 and this method's name.
	    if (isAuthorizationCheckRequired())
	    {
	      UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.CREATE_ATTRIBUTE,
	                                               "IAM-3021000", 
	                                               this.getClass().getName(),
	                                               "addAttribute");
	    }  
		
		// Runs before the provider branch, so both the data-source write and the orchestration
		// receive the definition as this call leaves it.
		UserConfigurationUtil.determineDataTypes(ad);
        
		// The data-source write happens for a database provider, or for organizations under any
		// provider; an LDAP provider with a non-organization entity goes straight to
		// orchestration.
		if (OIMEnv.isDBDataProvider() || Constants.Entity.ORGANIZATION.equals(entityType)) {
			// fixValues and validateCreateAttribute run only on this branch, so LDAP
			// non-organization attributes reach orchestration without them.
			UserConfigurationUtil.fixValues(ad);
			
			UserConfigurationUtil.validateCreateAttribute(entityType, ad);
			
			OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
			
			// Requests Spring's NOT_SUPPORTED propagation, under which Spring runs the work
			// without a transaction and suspends any current one for its duration.
			txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
			
			try {	
				txMgr.execute(new OIMTransactionCallbackWithoutResult() {
					
					public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
						// A new factory lookup and data-source object are made on each call;
						// nothing is kept between calls.
						DAOFactory factory = DAOFactory.getFactory();
							
						DataSource ds = factory.createDAO();
							
						try {
							ds.addAttribute(entityType, ad, false);
						} catch(InvalidCharacterException e) {
							// Both listed failure types mark the status rollback-only and are
							// rethrown unchanged; any other exception leaves the callback without
							// that mark.
							txStatus.setRollbackOnly();
							throw e;
						} catch(ConfigManagerException e) {
							txStatus.setRollbackOnly();
							throw e;
						} finally {
							// The package recompile with the add-api tag sits in finally, so it
							// runs whether the data-source call succeeded or threw.
							RecompilePackages.recompilePackages("add-api");
						}
					}
				});
			} 
			catch(OIMTransactionException e) {
				// Only an AttributeCreateException cause is unwrapped for the caller; any other
				// OIMTransactionException is rethrown as is, so callers can receive that wrapper
				// for other data-source failures.
				if (e.getCause() instanceof AttributeCreateException) {
					throw (AttributeCreateException)e.getCause();
				}	
				throw e;
			}
		}
		
		// Orchestration runs for every provider; when the database branch ran, it comes after that
		// write finished.
		OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
		
        // Every orchestration in this class targets the "Config" entity and differs only in the
        // operation name and parameters.
        OrchestrationTarget target = new EntityOrchestration("Config");
            
        Orchestration orchChange = new Orchestration(AttributeOperation.CREATE.getValue(), true, target);
          
        // The entity type is sent as its toString() text, not as the enum value.
        orchChange.addParameter("entity_type", entityType.toString());
        orchChange.addParameter("attribute_definition", ad);
          
        OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
          
        txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        
        OrchestrationResult result = txMgr.execute(new OIMTransactionCallback<OrchestrationResult>() {
            public OrchestrationResult process(TransactionStatus txStatus) throws Throwable {
              // The engine's result is returned to the transaction manager, which hands it back as
              // result below; each catch marks rollback-only before the exception leaves.
              try {
            	return orchestrationEngine.orchestrate(orchChange);
              } catch (AttributeAlreadyExistsException e) {
                // AttributeAlreadyExistsException, CategoryDoesNotExistException and
                // AttributeCannotBeRequiredException are each logged at SEVERE and rethrown
                // unchanged.
                txStatus.setRollbackOnly();
                LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "addAttribute", e.getMessage(), e);
                throw e;
              } catch (CategoryDoesNotExistException e) {
                txStatus.setRollbackOnly();
                LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "addAttribute", e.getMessage(), e);
                throw e;
              } catch (AttributeCannotBeRequiredException e) {
                txStatus.setRollbackOnly();
                LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "addAttribute", e.getMessage(), e);
                throw e;
              } catch (ValidationFailedException e) {
                LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "addAttribute", e.getMessage(), e);
                txStatus.setRollbackOnly();
                // A ValidationFailedException whose cause is an AttributeValidationFailedException
                // is unwrapped so the caller gets the declared specific type; without such a cause
                // the original is rethrown.
                if (e.getCause() instanceof AttributeValidationFailedException) {
                	AttributeValidationFailedException avfe = (AttributeValidationFailedException) e.getCause();  
                	throw avfe;
                }
                throw e;
              } catch (Exception e) {
                LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "addAttribute", e.getMessage(), e);
                txStatus.setRollbackOnly();
                // Any other exception, checked or runtime, is wrapped in ConfigManagerException
                // keeping its message and the exception as cause.
                throw new ConfigManagerException(e.getMessage(), e);
              }
            }
        });
          
        // A FAILED process becomes a ConfigManagerException whose message and cause are the
        // failure reason the engine recorded for that process id.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
            throw new ConfigManagerException(e.getMessage(), e);
        }
        // For COMPENSATED, the steps are read in the order getStatus returns them, and the first
        // step that is itself COMPENSATED and holds an Exception result decides the error. Its
        // cause is preferred when present: a step result ValidationFailedException with cause X
        // gives ConfigManagerException(X.getMessage(), X). If no step qualifies, the method
        // carries on as on success.
        if (OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
            List<OrchestrationStep> steps = orchestrationEngine.getStatus(result.getProcessId());
            for (OrchestrationStep step : steps) {
            	Object r = step.getResult();
            	OrchestrationEngine.EventStatus s = step.getStatus();
            	if ((OrchestrationEngine.EventStatus.COMPENSATED == s) && (r instanceof Exception)) {
            		Exception e = (Exception)r;
            		if (e.getCause() != null) {
            			throw new ConfigManagerException(e.getCause().getMessage(), e.getCause());
            		}
            		throw new ConfigManagerException(e.getMessage(), e);
            	}
            }
        }
        
        //
        // If the provider type is ldap, also register the attribute
        // through CAFEnhanceAttribute.
        // 
		if (OIMEnv.isLDAPDataProvider()) {
			// LDAP registration runs only when neither status check above threw, and it is the
			// only place in this class that passes the multi-valued flag.
			CAFEnhanceAttribute.addAttribute(entityType.getValue(), 
											 ad.getName(), 
											 ad.getType(), 
											 ad.getDisplayName(), 
											 ad.getMaxSize(), 
											 ad.isMultiValued());
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "addAttribute");
	}
		
	/**
	 * Modifies an existing attribute through the same stages as addAttribute, with three
	 * differences. The null-entity check comes before the LDAP rule, validateUpdate runs for every
	 * provider before the database branch, and the transaction call has no catch to unwrap
	 * OIMTransactionException. There is also no entry or exit logging here.
	 */
	public void updateAttribute(final Entity entityType, final AttributeDefinition ad) 
			throws AccessDeniedException, CannotModifyForSystemAttributeException, CannotModifyAttributePropertyException, 
					CannotHideMandatoryWithoutDefaultException, CannotChangeToRequiredYetException, EncryptedAttributeCannotBeSearchableException, 
					IncompatibleDataTypesException, ConfigManagerException, AttributeValidationFailedException {
	
		
 		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		
		// Same LDAP rule as in addAttribute: a blank LDAP name is rejected, and a present one
		// becomes the backend name before validateUpdate sees the definition.
		if (ad != null && OIMEnv.isLDAPDataProvider() && !Entity.ORGANIZATION.equals(entityType)) {
			String ldapattribute = ad.getLdapName();
			
			if ((null == ldapattribute) || (ldapattribute.trim().isEmpty())) {
				String msg = LRB.DEFAULT.getString("IAM-3022045", new Object[] {ad.getName()});
				throw new ValidationFailedException(msg);
			} else {
				// set backend name to the ldap attribute defined
				ad.setBackendName(ldapattribute);
			}
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.UPDATE_ATTRIBUTE,
											         "IAM-3021001", 
											         this.getClass().getName(),
											         "updateAttribute");
		}
        
		UserConfigurationUtil.determineDataTypes(ad);
        
		// Because it runs ahead of the provider branch, LDAP non-organization updates are
		// validated here too, unlike creates in addAttribute.
		UserConfigurationUtil.validateUpdate(entityType, ad);
		
		if (OIMEnv.isDBDataProvider() || Constants.Entity.ORGANIZATION.equals(entityType)) {
			OIMTransactionManager txnMgr = Platform.getOIMTransactionManager();
			
			txnMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
		       
			// No catch surrounds this execute call, so whatever the transaction manager throws for
			// a data-source failure reaches the caller unchanged.
			txnMgr.execute(new OIMTransactionCallbackWithoutResult() {
				
				public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
					DAOFactory factory = DAOFactory.getFactory();
					
					DataSource ds = factory.createDAO();
					
					try {
						ds.updateAttribute(entityType, ad, false);
					} catch(CannotModifyForSystemAttributeException e) {
						// Each listed failure marks rollback-only and is rethrown as is. Java
						// requires any subclass of ConfigManagerException to be caught before it,
						// so new specific catches belong above that last clause.
						txStatus.setRollbackOnly();
						throw e;
					} catch(CannotChangeToRequiredYetException e) {
						txStatus.setRollbackOnly();
						throw e;
					} catch(AttributeValidationFailedException e) {
						txStatus.setRollbackOnly();
						throw e;
					} catch(ConfigManagerException e) {
						txStatus.setRollbackOnly();	
						throw e;
					} finally {
						// The update-api recompile sits in finally and runs on success and on
						// failure alike.
						RecompilePackages.recompilePackages("update-api");
					}
				}
			});
		}
		
		OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
		
        OrchestrationTarget target = new EntityOrchestration("Config");

        Orchestration orchChange = new Orchestration(AttributeOperation.MODIFY.getValue(), true, target);

        orchChange.addParameter("entity_type", entityType.toString());
        orchChange.addParameter("attribute_definition", ad);
        // The stored definition is fetched through EntityUtil and sent under
        // attribute_definition_original next to the new one; if that lookup throws, no
        // orchestration starts.
        orchChange.addParameter("attribute_definition_original", new EntityUtil().getAttribute(entityType, ad.getName()));

        OIMTransactionManager txMgr = Platform.getOIMTransactionManager();

        txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        
        OrchestrationResult result = txMgr.execute(new OIMTransactionCallback<OrchestrationResult>() {

					public OrchestrationResult process(TransactionStatus txStatus) throws Throwable {
						try {
							return orchestrationEngine.orchestrate(orchChange);
						} 
						catch (CannotChangeToRequiredYetException e) {
						    // The declared specific exceptions are rethrown unchanged after
						    // marking rollback-only. Unlike addAttribute, nothing is logged and a
						    // ValidationFailedException is not unwrapped.
						    txStatus.setRollbackOnly();
						    throw e;
						}
						catch (CannotModifyForSystemAttributeException e) {
						    txStatus.setRollbackOnly();
						    throw e;
						}
						catch (EncryptedAttributeCannotBeSearchableException e) {
						    txStatus.setRollbackOnly();
						    throw e;
						}
						catch (IncompatibleDataTypesException e) {
						    txStatus.setRollbackOnly();
						    throw e;
						}
						catch (ValidationFailedException e) {
						    txStatus.setRollbackOnly();
						    throw e;
						}
						catch (Exception e) {
						    txStatus.setRollbackOnly();
						    // Everything else becomes ConfigManagerException with the original
						    // exception as its cause.
						    throw new ConfigManagerException(e.getMessage(), e);
						}
					}
		        });

        // FAILED and COMPENSATED are translated exactly as in addAttribute: by the failure reason,
        // or by the first compensated step that holds an Exception, preferring its cause.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
            throw new ConfigManagerException(e.getMessage(), e);
        }
        if (OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
            List<OrchestrationStep> steps = orchestrationEngine.getStatus(result.getProcessId());
            for (OrchestrationStep step : steps) {
                    Object r = step.getResult();
                    OrchestrationEngine.EventStatus s = step.getStatus();
                    if ((OrchestrationEngine.EventStatus.COMPENSATED == s) && (r instanceof Exception)) {
                    	Exception e = (Exception)r;
                    	if (e.getCause() != null) {
                    		throw new ConfigManagerException(e.getCause().getMessage(), e.getCause());
                    	}
                    	throw new ConfigManagerException(e.getMessage(), e);
                    }
            }
        }
        
        
        //
        // If the provider type is ldap, also modify the attribute
        // through CAFEnhanceAttribute.
        // 
		if (OIMEnv.isLDAPDataProvider()) {
			// Only name, type, display name and max size are sent on modify; there is no
			// multi-valued argument.
			CAFEnhanceAttribute.modifyAttribute(entityType.getValue(), 
										 		ad.getName(), 
										 		ad.getType(), 
										 		ad.getDisplayName(), 
										 		ad.getMaxSize());
		}
	}
	
	/**
	 * Removes an attribute in this order: null check, authorization, the data-source delete for a
	 * database provider or organization, then the DELETE orchestration. There is no LDAP name rule
	 * and no CAFEnhanceAttribute step in this method.
	 */
	public void deleteAttribute(final Entity entityType, final String attributeName) 
			throws NoSuchEntityException, AccessDeniedException, NoSuchAttributeException, 
				DeleteSystemAttributeException, ConfigManagerException {
       
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
	    if (isAuthorizationCheckRequired()) {
	      UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.DELETE_ATTRIBUTE,
	                                               "IAM-3021002", 
	                                               this.getClass().getName(),
	                                               "deleteAttribute");
	    }
		
		// attributeName reaches the data source and EntityUtil without any check in this method.
		if (OIMEnv.isDBDataProvider() || Constants.Entity.ORGANIZATION.equals(entityType)) {
			OIMTransactionManager txnMgr = Platform.getOIMTransactionManager();
			
			txnMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
		       
			txnMgr.execute(new OIMTransactionCallbackWithoutResult() {
				
				public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
					DAOFactory factory = DAOFactory.getFactory();
					
					DataSource ds = factory.createDAO();
					
					try {
						ds.deleteAttribute(entityType, attributeName);
					} catch(ConfigManagerException e) {
						txStatus.setRollbackOnly();
						throw e;
					} finally {
						RecompilePackages.recompilePackages("delete-api");
					}
				}
			});
		}
		
		OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
		
        OrchestrationTarget target = new EntityOrchestration("Config");

        Orchestration orchChange = new Orchestration(AttributeOperation.DELETE.getValue(), true, target);

        orchChange.addParameter("entity_type", entityType.toString());
        orchChange.addParameter("attribute_name", attributeName);
        // Both the bare name and the full definition from EntityUtil go to the orchestration; if
        // the lookup throws, the method stops before orchestrating.
        orchChange.addParameter("attribute_definition", new EntityUtil().getAttribute(entityType, attributeName));

        OIMTransactionManager txMgr = Platform.getOIMTransactionManager();

        txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        
        OrchestrationResult result = txMgr.execute(new OIMTransactionCallback<OrchestrationResult>() {

					public OrchestrationResult process(TransactionStatus txStatus) throws Throwable {
						try {
							return orchestrationEngine.orchestrate(orchChange);
						} 
						catch (DeleteSystemAttributeException e) {
						    // DeleteSystemAttributeException and NoSuchAttributeException pass
						    // through unchanged after marking rollback-only; all else is wrapped
						    // in ConfigManagerException.
						    txStatus.setRollbackOnly();
						    throw e;
						}
						catch (NoSuchAttributeException e) {
						    txStatus.setRollbackOnly();
						    throw e;
						}
						catch (Exception e) {
						    txStatus.setRollbackOnly();
						    throw new ConfigManagerException(e.getMessage(), e);
						}
					}
		        });

        // Same FAILED and COMPENSATED translation as on the add and update paths.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
            throw new ConfigManagerException(e.getMessage(), e);
        }
        if (OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
            List<OrchestrationStep> steps = orchestrationEngine.getStatus(result.getProcessId());
            for (OrchestrationStep step : steps) {
                    Object r = step.getResult();
                    OrchestrationEngine.EventStatus s = step.getStatus();
                    if ((OrchestrationEngine.EventStatus.COMPENSATED == s) && (r instanceof Exception)) {
                    	Exception e = (Exception)r;
                    	if (e.getCause() != null) {
                    		throw new ConfigManagerException(e.getCause().getMessage(), e.getCause());
                    	}
                    	throw new ConfigManagerException(e.getMessage(), e);
                    }
            }
        }
		
	}
	
	/**
	 * Reads one definition through the data source with no authorization check. For an LDAP
	 * provider and a non-organization entity it copies a non-blank backend name into the LDAP
	 * name, the reverse of the copy made by addAttribute and updateAttribute. A null from the data
	 * source is returned as null.
	 */
	public AttributeDefinition getAttribute(Entity entityType, String name) throws AccessDeniedException, NoSuchEntityException, ConfigManagerException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getAttribute", new Object[] {entityType, name});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds = factory.createDAO();
		
		AttributeDefinition ad = null;
		
		try {
			ad = ds.getAttribute(entityType, name);
			
			//
			// If this is an ldap attribute so we need to ensure we have
			// an ldap name associated with the attribute and return it.
			// 
			if (ad != null && OIMEnv.isLDAPDataProvider() && !Entity.ORGANIZATION.equals(entityType)) {
				// A null or blank backend name leaves the LDAP name as the data source returned
				// it.
				String ldapattribute = ad.getBackendName();
				
				if ((null != ldapattribute) && (!ldapattribute.trim().isEmpty())) {
					// set ldap name value from the backend name
					ad.setLdapName(ldapattribute);
				}
			}
		} catch(NoSuchEntityException e) {
			// Each catch logs at SEVERE and rethrows the same exception. The entity and attribute
			// cases log keys IAM-3020000 and IAM-3020003 with the entity value or name as
			// argument, and the more specific catches must stay above ConfigManagerException.
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttribute", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch(NoSuchAttributeException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttribute", "IAM-3020003", new Object[] {name});
			throw e;
		} catch(InvalidLookupException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttribute", e.getMessage(), e);
			throw e;
		} catch(ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttribute", e.getMessage(), e);
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getAttribute", new Object[] {ad});
		
		return ad;
	}
	
	/**
	 * Returns the data source's map for the entity as it comes, with no authorization check. The
	 * empty HashMap assigned first is replaced on success and never reaches the caller, since
	 * every failure rethrows.
	 */
	public Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType) throws AccessDeniedException, InvalidLookupException, NoSuchEntityException, ConfigManagerException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getAttributes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds = factory.createDAO();
		
		Map<String, AttributeDefinition> attrs = new HashMap<String, AttributeDefinition>();
		
		try {
			attrs = ds.getAttributes(entityType);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch(InvalidLookupException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributes", e.getMessage(), e);
			throw e;
		} catch(ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributes", e.getMessage(), e);
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getAttribute", new Object[] {attrs});
		
		return attrs;
	}	
	
	
	/**
	 * Like the one-argument form, but property and value are passed to the data source, which
	 * decides which attributes match; only entityType appears in the entry log.
	 */
	public Map<String, AttributeDefinition> getAttributes(Entity entityType, Properties property, Object value) throws NoSuchEntityException, ConfigManagerException, AccessDeniedException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getAttributes", new Object[] {entityType});

		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds = factory.createDAO();
		
		Map<String, AttributeDefinition> attrs = new HashMap<String, AttributeDefinition>();
		
		try {
			attrs = ds.getAttributes(entityType, property, value);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch(InvalidLookupException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributes", e.getMessage(), e);
			throw e;
		} catch(ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAttributes", e.getMessage(), e);
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getAttribute", new Object[] {attrs});
		
		return attrs;
	}	
	
	/**
	 * Reads the LOV codes for the entity and value through the data source with no authorization
	 * check; a ConfigManagerException is logged under IAM-3020025 before being rethrown.
	 */
	public List<String> getAdminDefinedLOVCodes(Entity entityType, String value) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getAdminDefinedLOVCodes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds = factory.createDAO();
		
		List<String> lovCodes = new ArrayList<String>();
		
		try {
			lovCodes = ds.getAdminDefinedLOVCodes(entityType, value);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAdminDefinedLOVCodes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch (ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAdminDefinedLOVCodes", "IAM-3020025", e);
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getAdminDefinedLOVCodes", new Object[] {lovCodes});
		
		return lovCodes;
	}
	
	/**
	 * Creates a category only through the CREATE_CATEGORY orchestration, with no data-source call
	 * or transaction callback here. Authorization runs before the name check, so an unauthorized
	 * caller is refused before the definition is examined.
	 */
	public void addCategory(Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, AccessDeniedException, DuplicateCategoryException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.ADD_CATEGORY, 
											         "IAM-3021004","ConfigManagerImpl", "addCategory");
		}
		
	    // Rejects a null definition or a null or empty name with code IAM-3020034 set on the
	    // exception. Comparing with "" by equalsIgnoreCase matches only the empty string, so a
	    // name such as " " passes.
	    if ((null == cd) || (null == cd.getName()) || ("".equalsIgnoreCase(cd.getName()))) {
	        String message = LRB.DEFAULT.getString("IAM-3020034");
	        ConfigManagerException cme = new ConfigManagerException(message);
	        cme.setErrorCode("IAM-3020034");
	        throw cme;
	      } 
		
	    OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
		
        OrchestrationTarget target = new EntityOrchestration("Config");

        Orchestration orchChange = new Orchestration("CREATE_CATEGORY", true, target);

        orchChange.addParameter("entity_type", entityType.toString());
        orchChange.addParameter("category_definition", cd);
          
        OrchestrationResult result = null;

        // Any exception from orchestrate, runtime ones included, is wrapped in
        // ConfigManagerException, so a DuplicateCategoryException raised there arrives only as the
        // cause.
        try {
	        result = orchestrationEngine.orchestrate(orchChange);
	    } catch (Exception e) {
	        throw new ConfigManagerException(e.getMessage(), e);
	    }
        // Only FAILED is checked here; a COMPENSATED result returns normally.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
            throw new ConfigManagerException(e.getMessage(), e);
        }
     }
	
	/**
	 * Deletes straight through the data source, with no orchestration and no transaction callback.
	 * DeleteCategoryException and ConfigManagerException are both logged under IAM-3020022 before
	 * being rethrown, and the specific catch must stay first.
	 */
	public void deleteCategory(Entity entityType, String categoryName) throws NoSuchEntityException, DeleteCategoryException, AccessDeniedException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.DELETE_CATEGORY, 
											         "IAM-3021005","ConfigManagerImpl", "deleteCategory");
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();		
		
		try {
			ds.deleteCategory(entityType, categoryName);
		} catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "deleteCategory", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch(DeleteCategoryException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "deleteCategory", "IAM-3020022", e);
			throw e;
		} catch (ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "deleteCategory", "IAM-3020022", e);
			throw e;
		}
		
	}
	
	/**
	 * Mirrors addCategory with the UPDATE_CATEGORY operation and authorization code IAM-3021006,
	 * including the same null and empty name rule and the wrapping of every orchestration
	 * exception.
	 */
	public void updateCategory(Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, AccessDeniedException, NoSuchCategoryException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.UPDATE_CATEGORY, 
											         "IAM-3021006","ConfigManagerImpl", "updateCategory");
		}
		
	    if ((null == cd) || (null == cd.getName()) || ("".equalsIgnoreCase(cd.getName()))) {
	        String message = LRB.DEFAULT.getString("IAM-3020034");
	        ConfigManagerException cme = new ConfigManagerException(message);
	        cme.setErrorCode("IAM-3020034");
	        throw cme;
	      } 
		
	    OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
		
        OrchestrationTarget target = new EntityOrchestration("Config");

        Orchestration orchChange = new Orchestration("UPDATE_CATEGORY", true, target);

        orchChange.addParameter("entity_type", entityType.toString());
        orchChange.addParameter("category_definition", cd);
          
        OrchestrationResult result = null;

        try {
	        result = orchestrationEngine.orchestrate(orchChange);
	    } catch (Exception e) {
	        throw new ConfigManagerException(e.getMessage(), e);
	    } 
	    // As in addCategory, only FAILED is translated into an exception.
	    if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
	        Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
	        throw new ConfigManagerException(e.getMessage(), e);
	    }
	
	}
	
	/**
	 * Direct data-source read with no authorization check. Only NoSuchEntityException is caught
	 * and logged, and whatever the data source returns, null included, goes back to the caller.
	 */
	public CategoryDefinition getCategory(Entity entityType, String categoryName) throws NoSuchEntityException, AccessDeniedException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getCategory", new Object[] {entityType, categoryName});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();
		
		CategoryDefinition cd = null;
		
		try {
			cd = ds.getCategory(entityType, categoryName);
		} catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getCategory", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getCategory", new Object[]{cd});
		
		return cd;
	}
	
	/**
	 * Direct data-source read of every category for the entity, with no authorization check; the
	 * initial empty map is replaced by the data source's result on success.
	 */
	public Map<String, CategoryDefinition> getCategories(Entity entityType) throws NoSuchEntityException, AccessDeniedException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getCategories", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();
		
		Map<String, CategoryDefinition> categories = new HashMap<String, CategoryDefinition>();
		
		try {
			categories = ds.getCategories(entityType);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getCategories", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getCategories", new Object[] {categories});
		
		return categories;
	}
	
	/**
	 * Looks up what is derived from one attribute name through EntityUtil rather than the data
	 * source; a ConfigManagerException is logged under IAM-3020025 and rethrown.
	 */
	public List<String> getDerivedAttribute(Entity entityType, String attrName) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getDerivedAttributes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}

		List<String> derivedAttrs = new ArrayList<String>();
		
		try {
			derivedAttrs = new EntityUtil().getDerivedAttribute(entityType, attrName);
		} catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getDerivedAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch(ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getDerivedAttributes", "IAM-3020025", e);
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getDerivedAttributes", new Object[] {derivedAttrs});
		
		return derivedAttrs;
	}
	
	/**
	 * Returns the whole derived-attribute mapping for the entity from EntityUtil, with the same
	 * logging and rethrow rules as the single-attribute form.
	 */
	public Map<String, List<String>> getDerivedAttributes(Entity entityType) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getDerivedAttributes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		Map<String, List<String>> derivedAttrs = new HashMap<String, List<String>>();
		
		try {
			derivedAttrs = new EntityUtil().getDerivedAttributes(entityType);
		} catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getDerivedAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch(ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getDerivedAttributes", "IAM-3020025", e);
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getDerivedAttributes", new Object[] {derivedAttrs});
		
		return derivedAttrs;
		
	}
	
	/**
	 * Stores derived-attribute mappings through the ADD_DERIVED_ATTRIBUTES orchestration after
	 * authorization. As with the category operations, every orchestration exception is wrapped in
	 * ConfigManagerException and only FAILED status is checked. derivedAttributesMap must not be
	 * null: null is not a HashMap, so it reaches the HashMap copy constructor, which throws
	 * NullPointerException.
	 */
	public void addDerivedAttributes(Entity entityType, Map<String, List<String>> derivedAttributesMap) throws NoSuchEntityException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.ADD_DERIVED_ATTRIBUTES, 
											         "IAM-3021007","ConfigManagerImpl", "addDerivedAttribute");
		}		
		
		// A HashMap is passed as is. Any other Map implementation is first copied into a HashMap
		// before the orchestration starts.
		ContextAwareHashMap dam = new ContextAwareHashMap((derivedAttributesMap instanceof HashMap) ? (HashMap)derivedAttributesMap : new HashMap<String, List<String>>(derivedAttributesMap));
		
	    OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
			
        OrchestrationTarget target = new EntityOrchestration("Config");

        Orchestration orchChange = new Orchestration("ADD_DERIVED_ATTRIBUTES", true, target);

        orchChange.addParameter("entity_type", entityType.toString());
        // The map is sent wrapped in ContextAwareHashMap rather than as the caller's own Map
        // reference.
        orchChange.addParameter("derived_attributes", dam);
          
        OrchestrationResult result = null;

        try {
	        result = orchestrationEngine.orchestrate(orchChange);
        } catch (Exception e) {
	        throw new ConfigManagerException(e.getMessage(), e);
        }
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
            throw new ConfigManagerException(e.getMessage(), e);
        }			
	}

	/**
	 * Direct data-source read with no authorization check; a ConfigManagerException is logged
	 * under IAM-3020025 and rethrown.
	 */
	public List<String> getSearchableAttributes(Entity entityType) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getSearchableAttributes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();
		
		List<String> searchableAttrs = new ArrayList<String>();
		
		try {
			searchableAttrs = ds.getSearchableAttributes(entityType);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getSearchableAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		} catch(ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getSearchableAttributes", "IAM-3020025", e);
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getSearchableAttributes", new Object[] {searchableAttrs});
		
		return searchableAttrs;
		
	}
	
	/**
	 * Sets all three search lists in one CONFIGURE_SEARCH_ATTRIBUTES orchestration. Each list is
	 * cast to Serializable, so a List that is not Serializable fails with ClassCastException
	 * before orchestration starts. An ArrayList or a null list passes the cast.
	 */
	public void setSearchAttributes(Entity entityType, List<String> simpleAttrs, 
									List<String> advancedAttrs, 
									List<String> resultsTableAttrs) 
					throws NoSuchEntityException, AccessDeniedException, EmptyAdvancedSearchAttributesException, EmptySimpleSearchAttributesException, 
						EmptySearchResultsException, SearchResultsNotSubsetException, SimpleSearchNotSubsetException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES, 
											         "IAM-3021008","ConfigManagerImpl", "setSearchAttributes");
		}			
		
		OrchestrationEngine orchestrationEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);
			
        OrchestrationTarget target = new EntityOrchestration("Config");

        Orchestration orchChange = new Orchestration("CONFIGURE_SEARCH_ATTRIBUTES", true, target);

        orchChange.addParameter("entity_type", entityType.toString());
        orchChange.addParameter("simple_search_attrs", (Serializable)simpleAttrs);
        orchChange.addParameter("advanced_search_attrs", (Serializable)advancedAttrs);
        orchChange.addParameter("search_results_attrs", (Serializable)resultsTableAttrs);
          
        OrchestrationResult result = null;

        try {
	        // The five search-specific exceptions are rethrown unchanged. With no catch-all here,
	        // unlike the category operations, any other exception from orchestrate reaches the
	        // caller as is.
	        result = orchestrationEngine.orchestrate(orchChange);
        } catch (EmptyAdvancedSearchAttributesException e) {
        	throw e;
        } catch (EmptySimpleSearchAttributesException e) {
        	throw e;
        } catch (EmptySearchResultsException e) {
        	throw e;
		} catch (SearchResultsNotSubsetException e) {
			throw e;
		} catch (SimpleSearchNotSubsetException e) {
			throw e;
		} 
        // Only FAILED is translated, with the engine's failure reason as message and cause; a
        // COMPENSATED result returns normally.
        if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
            Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
            throw new ConfigManagerException(e.getMessage(), e);
        }			

	}
	 
	/**
	 * Direct data-source read of the simple-search list; only NoSuchEntityException is caught,
	 * logged and rethrown.
	 */
	public List<String> getSimpleSearchAttributes(Entity entityType) throws NoSuchEntityException, AccessDeniedException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getSimpleSearchAttributes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();
		
		List<String> searchAttrs = new ArrayList<String>();
		
		try {
			searchAttrs = ds.getSimpleSearchAttributes(entityType);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getSimpleSearchAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getSimpleSearchAttributes", new Object[] {searchAttrs});
		
		return searchAttrs;
		
	}
	
	/**
	 * Writes the simple-search list straight through the data source and skips the orchestration
	 * used by setSearchAttributes; this method itself does not compare the list with the other two
	 * search lists.
	 */
	public void setSimpleSearchAttributes(Entity entityType, List<String> attrs) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES, 
											         "IAM-3021009","ConfigManagerImpl", "setSimpleSearchAttributes");
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		  
		DataSource ds	   = factory.createDAO();
		
		try {
			ds.setSimpleSearchAttributes(entityType, attrs);
		}
		catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "setSimpleSearchAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		catch (ConfigManagerException e) {
			// Failures from the data source are logged under IAM-3020024 and rethrown unchanged.
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "setSimpleSearchAttributes", "IAM-3020024", e);
			throw e;
		}
	}
	
	/**
	 * Returns a map keyed by name with string values, while the matching setter takes a plain
	 * list; the result comes straight from the data source.
	 */
	public Map<String, String> getAdvancedSearchAttributes(Entity entityType) throws NoSuchEntityException, AccessDeniedException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getAdvancedSearchAttributes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();
		
		Map<String, String> searchAttrs = new HashMap<String, String>();
		
		try {
			searchAttrs = ds.getAdvancedSearchAttributes(entityType);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAdvancedSearchAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getAdvancedSearchAttributes", new Object[] {searchAttrs});
		
		return searchAttrs;
		
	}
	
	/**
	 * Same direct data-source path and logging as setSimpleSearchAttributes, with authorization
	 * code IAM-3021010.
	 */
	public void setAdvancedSearchAttributes(Entity entityType, List<String> attrs) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES, 
											         "IAM-3021010","ConfigManagerImpl", "setAdvancedSearchAttributes");
		}		
		
		DAOFactory factory = DAOFactory.getFactory();
		  
		DataSource ds	   = factory.createDAO();
		
		try {
			ds.setAdvancedSearchAttributes(entityType, attrs);
		}
		catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "setAdvancedSearchAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		catch (ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "setAdvancedSearchAttributes", "IAM-3020024", e);
			throw e;
		}
	}	
	
	/**
	 * Direct data-source read of the results-table list with no authorization check.
	 */
	public List<String> getSearchResultsTableAttributes(Entity entityType) throws NoSuchEntityException, AccessDeniedException {
		
		LogHolder.LOGGER.entering(getClass().getName(), "getSearchResultsTableAttributes", new Object[] {entityType});
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();
		
		List<String> searchResultsAttrs = new ArrayList<String>();
		
		try {
			searchResultsAttrs = ds.getSearchResultsTableAttributes(entityType);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getSearchResultsTableAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		
		LogHolder.LOGGER.exiting(getClass().getName(), "getSearchResultsTableAttributes", new Object[] {searchResultsAttrs});
		
		return searchResultsAttrs;
		
	}	
	
	/**
	 * Same direct data-source path as the other single-list setters, with authorization code
	 * IAM-3021011; failures are logged and rethrown unchanged.
	 */
	public void setSearchResultsTableAttributes(Entity entityType, List<String> attributes) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
		
		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		if (isAuthorizationCheckRequired()) {
			UserConfigurationUtil.checkAuthorization(PolicyConstants.IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES, 
											         "IAM-3021011","ConfigManagerImpl", "setSearchResultsTableAttributes");
		}	
		
		DAOFactory factory = DAOFactory.getFactory();
		  
		DataSource ds	   = factory.createDAO();
		
		try {
			ds.setSearchResultsTableAttributes(entityType, attributes);
		}
		catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "setSimpleSearchAttributes", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		catch (ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getSearchableAttributes", "IAM-3020024", e);
			throw e;
		}		
		
	}
	
	/**
	 * Returns the data source's key for the entity; unlike the other reads, it writes no entry or
	 * exit log.
	 */
	public String getEntityKey(Entity entityType) throws AccessDeniedException, NoSuchEntityException {

		if (entityType == null) {
			throw new ValidationFailedException(Constants.ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
		}
		
		DAOFactory factory = DAOFactory.getFactory();
		
		DataSource ds	   = factory.createDAO();
		
		String key = null;
				
		try {
			key = ds.getEntityKey(entityType);
		} catch(NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "getEntityKey", "IAM-3020000", new Object[] {entityType.getValue()});
			throw e;
		}
		
		return key;
	}
	
	/**
	 * Each write method in this class calls this before doing any work, and the read methods never
	 * do. Returning true keeps the checks on; a subclass can override this protected hook to turn
	 * them off.
	 */
	protected boolean isAuthorizationCheckRequired()
	{
	  return true;
	}

}

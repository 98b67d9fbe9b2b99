/*
 * Applies add, update and delete changes for one attribute of a configurable entity to MDS
 * metadata, and keeps the dependent configuration in step. Each public method opens one
 * READ_COMMITTED MDS session and writes the entity document produced by EntityUtil into it. When
 * LDAP sync is enabled and the entity has an LDAP counterpart, it also writes the counterpart
 * document and adjusts that entity's recon profile target attributes. It then rewrites the
 * attribute references in the USER or ROLE request datasets. Everything is staged in the same
 * session and flushed once; any exception cancels the session, and the session is always released.
 */
package oracle.iam.configservice.impl.handlers;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.Constants.DisplayType;
import oracle.iam.configservice.api.Constants.FrontEndDataType;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.impl.EntityUtil.ChangeType;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.OIMAttribute;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.StagingField;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.request.api.RequestDataSetInternalService;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.LookupQuery;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestEntityAttribute.TYPE;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSException;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;

import org.w3c.dom.Document;

public class AttributeActionHelper {
	/**
	 * Keys are lowercased front-end data type names and values are request attribute type names.
	 * toDatasetAttribute looks keys up with the raw udf.getType(), so a type that is not already
	 * in this lowercase form gives a null type.
	 */
	private static final Map<String,String> type_mapping;
	/**
	 * Keys are lowercased display type names and values are request widget names;
	 * toDatasetAttribute lowercases the display type before the lookup.
	 */
	private static final Map<String,String> widget_mapping;
	
	public AttributeActionHelper() {
	}
	
	/**
	 * Returns the new entity XML, serialized before the session is flushed; the caller gets it
	 * only if the flush and cache flushes succeed.
	 */
	public String addAttribute(Constants.Entity entityType, AttributeDefinition ad) 
		throws NoSuchEntityException, ConfigManagerException {
		
		EntityUtil util = new EntityUtil();
		MDSSession session = getMDSSession();
		
		try {
			Document oimentitydoc = util.addAttribute(entityType, ad);
			// Serialize before saveInMDS, because saveInMDS adopts the root element into the MDS
			// document and so moves it out of oimentitydoc.
			String oimentityxml = util.xMLToString(oimentitydoc);
			saveInMDS(session, oimentitydoc, entityType.getConfigPath());
			
			String ldapName = ad.getLdapName();

			if((ldapName != null) && util.isLDAPSyncEnabled()) {
				Constants.Entity ldapentity = entityType.getLDAPSyncEntity();
				if(null != ldapentity) {
					//'util.addattribute handles single-valued mapping more like an update	
					//since we need to add a new attribute in ldapuserschema.xml with a 						
					//different name, setting the backendName here.
					String dbBackendName = ad.getBackendName();
					// The backend name is swapped to the LDAP name only for this addAttribute
					// call. It is restored at once, because updateReconProfile below uses
					// getBackendName() for the staging field and the OIM attribute mapping.
					ad.setBackendName(ad.getLdapName());
					Document ldapentitydoc = util.addAttribute(ldapentity, ad);
					ad.setBackendName(dbBackendName);
					saveInMDS(session, ldapentitydoc, ldapentity.getConfigPath());
					updateReconProfile(ldapentity, ad, ChangeType.ADD, session);
				}
			}

			// System-controlled attributes are never added to request datasets.
			if(! ad.isSystemControlled()) {
				updateRequestDatasets(entityType, ad, ChangeType.ADD, session);
			}
			
			// Flush is the single commit point for every document staged above; an MDSException is
			// wrapped and then reaches the outer catch, which cancels the session.
			try {
				session.flushChanges();
			} catch (MDSException e) {
				throw new ConfigManagerException(e);
			}

			// Caches are flushed only after a successful flush, so readers are not sent back to
			// stale metadata for a change that was rolled back.
			Cache cache = Cache.getInstance();
			//flush the whole entity category
			cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
			cache.flushCategory("FormDefinition");
			return oimentityxml;
		} catch (Exception e) {
			// Cancels every change staged in this session, including LDAP and dataset writes made
			// before the failure; ConfigManagerException passes through unwrapped and anything
			// else is wrapped.
			session.cancelChanges();
			if(e instanceof ConfigManagerException) {
				throw (ConfigManagerException)e;
			} else {
				throw new ConfigManagerException(e);
			}
		} finally {
			session.release();
		}
	}
	
	public String updateAttribute(Constants.Entity entityType, AttributeDefinition ad) 
		throws NoSuchEntityException, ConfigManagerException {
		
		EntityUtil util = new EntityUtil();
		MDSSession session = getMDSSession();
		
		try {
			// The prior definition is read before the update so that its LDAP name can be compared
			// with the new one to choose delete, add or update on the LDAP entity.
			AttributeDefinition origAD = util.getAttribute(entityType, ad.getName());
			Document oimentitydoc = util.updateAttribute(entityType, ad);
			String oimentityxml = util.xMLToString(oimentitydoc);
			saveInMDS(session, oimentitydoc, entityType.getConfigPath());

			if(util.isLDAPSyncEnabled()) {
				
				Constants.Entity ldapentity = entityType.getLDAPSyncEntity();
				if(null != ldapentity) {
					//'util.updateattribute handles single-valued mapping enablement, 	
					//but not disablement, since we need to update attribute name in ldapuserschema.xml, 
					//setting the backendName here regardless.
					String dbBackendName = ad.getBackendName();
					String ldapBackendName = ad.getLdapName();
					ad.setBackendName(ldapBackendName);
					Document ldapentitydoc =  null;
					
					// Example: old LDAP name "mail" and new null gives a delete; old null and new
					// "mail" gives an add; both set gives an update; both null leaves
					// ldapentitydoc null, so nothing is saved and no profile change is made.
					if(ldapBackendName == null && origAD.getLdapName() != null) {
						ldapentitydoc = util.deleteAttribute(ldapentity, ad.getName());
					} else if(ldapBackendName != null && origAD.getLdapName() == null) {
						ldapentitydoc = util.addAttribute(ldapentity, ad);
					} else if(ldapBackendName != null && origAD.getLdapName() != null) {
						ldapentitydoc = util.updateAttribute(ldapentity, ad);
					}

					ad.setBackendName(dbBackendName);
					if(null != ldapentitydoc) {
						saveInMDS(session, ldapentitydoc, ldapentity.getConfigPath());
					} 
					
					// The recon profile change mirrors the LDAP document branch chosen above.
					if(ldapBackendName == null && origAD.getLdapName() != null) {
						updateReconProfile(ldapentity, ad, ChangeType.DELETE, session);
					} else if(ldapBackendName != null && origAD.getLdapName() == null) {
						updateReconProfile(ldapentity, ad, ChangeType.ADD, session);
					} else if(ldapBackendName != null && origAD.getLdapName() != null) {
						updateReconProfile(ldapentity, ad, ChangeType.UPDATE, session);
					}
				}
			}
			
			if(! ad.isSystemControlled()) {
				updateRequestDatasets(entityType, ad, ChangeType.UPDATE, session);
			}
			
			try {
				session.flushChanges();
			} catch (MDSException e) {
				throw new ConfigManagerException(e);
			}

			// Only the entity cache category is flushed here.
			Cache cache = Cache.getInstance();
			//flush the whole entity category
			cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());	
			
			return oimentityxml;
		} catch (Exception e) {
			session.cancelChanges();
			if(e instanceof ConfigManagerException) {
				throw (ConfigManagerException)e;
			} else {
				throw new ConfigManagerException(e);
			}
		} finally {
			session.release();
		}
	}
	
	/**
	 * The attribute is removed from the entity, from the LDAP counterpart when sync is on, from
	 * its recon profile and from the request datasets, all in one session.
	 */
	public String deleteAttribute(Constants.Entity entityType, String name) throws NoSuchEntityException, ConfigManagerException {
		
		EntityUtil util = new EntityUtil();
		MDSSession session = getMDSSession();
		
		try {
			// A name-only definition is enough, since the delete branches of updateReconProfile
			// and updateRequestDatasets match on getName() alone.
			AttributeDefinition ad = new AttributeDefinition(name);
			Document oimentitydoc = util.deleteAttribute(entityType, name);

			String oimentityxml = util.xMLToString(oimentitydoc);
			saveInMDS(session, oimentitydoc, entityType.getConfigPath());


			if(util.isLDAPSyncEnabled()) {
				Constants.Entity ldapentity = entityType.getLDAPSyncEntity();
				if(null != ldapentity) {
					Document ldapentitydoc = util.deleteAttribute(ldapentity, name);
					saveInMDS(session, ldapentitydoc, ldapentity.getConfigPath());
					updateReconProfile(ldapentity, ad, ChangeType.DELETE, session);
				}
			}

			//delete doesn't have to check for isSystemControlled because attribute is going anyways
			updateRequestDatasets(entityType, ad, ChangeType.DELETE, session);
			
			try {
				session.flushChanges();
			} catch (MDSException e) {
				throw new ConfigManagerException(e);
			}
			
			Cache cache = Cache.getInstance();
			//flush the whole entity category
			cache.flushCategory(Constants.Cache.CACHE_CATEGORY.getValue());
			// On delete the three search-attribute cache categories are flushed as well.
			cache.flushCategory(Constants.Cache.SEARCH_RESULTS_TABLE_ATTRIBUTES.getValue());
			cache.flushCategory(Constants.Cache.SIMPLE_SEARCH_ATTRIBUTES.getValue());
			cache.flushCategory(Constants.Cache.ADVANCED_SEARCH_ATTRIBUTES.getValue());
			
			return oimentityxml;
		} catch (Exception e) {
			session.cancelChanges();
			if(e instanceof ConfigManagerException) {
				throw (ConfigManagerException)e;
			} else {
				throw new ConfigManagerException(e);
			}
		} finally {
			session.release();
		}
	}
	
	/**
	 * Case-insensitive mapping from display type to recon type: checkbox, text, textarea, locale,
	 * time zone, LOV and secret become String; number becomes Number; date-only becomes Date;
	 * double becomes Double.
	 */
	private Type toReconDatatype(String oimType) {
		if(Constants.DisplayType.CHECKBOX.toString().equalsIgnoreCase(oimType)
		|| Constants.DisplayType.TEXT.toString().equalsIgnoreCase(oimType)
		|| Constants.DisplayType.TEXTAREA.toString().equalsIgnoreCase(oimType)) {
			return Type.String;
		} else if(Constants.DisplayType.LOCALE.toString().equalsIgnoreCase(oimType)
			|| Constants.DisplayType.TIME_ZONE.toString().equalsIgnoreCase(oimType)
			|| Constants.DisplayType.LOV.toString().equalsIgnoreCase(oimType)
			|| Constants.DisplayType.SECRET.toString().equalsIgnoreCase(oimType)) {
			return Type.String;
		} else if(Constants.DisplayType.NUMBER.toString().equalsIgnoreCase(oimType)) {
			return Type.Number;
		} else if(Constants.DisplayType.DATE_ONLY.toString().equalsIgnoreCase(oimType)) {
			return Type.Date;
		} else if(Constants.DisplayType.DOUBLE.toString().equalsIgnoreCase(oimType)) {
			return Type.Double;
		}
		
		// Any other value goes to Type.valueOf unchanged, so it must match a constant name
		// exactly, unlike the case-insensitive checks above.
		return Type.valueOf(oimType);
	}

	/**
	 * Builds a request dataset attribute reference from the definition. A non-empty name keeps an
	 * existing dataset display name on update; otherwise the attribute name is used. attrRef is
	 * always the attribute name, and updateRequestDatasets uses it to find the entry again.
	 */
	private AttributeReference toDatasetAttribute(AttributeDefinition udf, String name) {

		AttributeReference attrref = new AttributeReference();

		if(name != null && ! name.isEmpty()) {
			attrref.setName(name);
		} else {
			attrref.setName(udf.getName());
		}
		
		attrref.setAttrRef(udf.getName());
				
		attrref.setType(type_mapping.get(udf.getType()));
		String displaytype = udf.getDisplayType();
		// Checkbox forces the Boolean type, whatever data type was mapped above.
		if(Constants.DisplayType.CHECKBOX.toString().equalsIgnoreCase(displaytype)) {
		    attrref.setType(TYPE.Boolean.toString());
		}

		// A null display type defaults to the "text" widget; other values are lowercased to match
		// widget_mapping keys.
		if(displaytype == null) {
			attrref.setWidget("text");
		} else {
			attrref.setWidget(widget_mapping.get(displaytype.toLowerCase()));
		}
		
		if(Constants.DisplayType.SECRET.toString().equalsIgnoreCase(displaytype)) {
			attrref.setMasked(true);
		} else {
			attrref.setMasked(false);
		}

		Integer size = udf.getMaxSize(); 
		// A missing max size gives a length of 4000; a max size of 50 gives BigInteger 50.
		attrref.setLength(new BigInteger(size == null? String.valueOf(4000) : size.toString()));

		attrref.setHidden(false);
		attrref.setReadOnly(udf.isReadOnly());

		attrref.setApproverOnly(false);

		attrref.setRequired(udf.isRequired());
		attrref.setAvailableInBulk(udf.isBulkUpdatable());
		// MLS is set if the attribute is either MLS or multi-represented.
		attrref.setMls(udf.isMLS() || udf.isMultiRepresented());
		attrref.setMultiValued(udf.isMultiValued());
		attrref.setEntityType(udf.getEntityType());
		
		// An LOV with a lookup query uses the URL-decoded query and its display and save columns;
		// without a query it falls back to the lookup code.
		if(Constants.DisplayType.LOV.toString().equalsIgnoreCase(displaytype)) {
			String query = udf.getLookupQuery();
			if(null != query) {
				LookupQuery lookupquery = new LookupQuery();
				try {
					// The query is stored URL-encoded and is decoded as UTF-8, so "%20" and "+"
					// become spaces. A decoding failure surfaces as IllegalArgumentException,
					// which the public methods wrap in ConfigManagerException.
					lookupquery.setLookupQuery(URLDecoder.decode(query, "UTF-8"));
				} catch(Exception e) {
					throw new IllegalArgumentException(e);
				}
				lookupquery.setDisplayField(udf.getLookupQueryDisplayColumn());
				lookupquery.setSaveField(udf.getLookupQuerySaveColumn());
				attrref.setLookupQuery(lookupquery);
			} else {
				attrref.setLookupCode(udf.getLookupCode());
			}
		}
		
		return attrref;
	}
	
	/**
	 * Each call creates a new READ_COMMITTED session; the caller owns it and must flush or cancel
	 * it and then release it.
	 */
	private MDSSession getMDSSession() {
		MDSInstance mds = Platform.getMDSInstance();
		SessionOptions options = new SessionOptions(IsolationLevel.READ_COMMITTED, null, null);
		return mds.createSession(options, null);
	}
	
	/**
	 * Replaces the root element of the mutable MDS document at path with the root of doc. Changes
	 * stay in the session until flushChanges, and doc is left without a root element.
	 */
	private void saveInMDS(MDSSession session, Document doc, String path) throws ConfigManagerException {
		final String METHOD_NAME = "saveInMDS";
		
		 try {
			 MetadataObject mo = session.getMetadataObject(path);
			 mo = session.getMutableMO(mo.getReference());
			 Document originalDoc = mo.getDocument();
			 originalDoc.removeChild(originalDoc.getDocumentElement());
			 originalDoc.appendChild(originalDoc.adoptNode(doc.getDocumentElement()));
			 
		     ConfigLog.LOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME, "MDS session updated with changed doc @ path " + path + ". Session is still open i.e. neither commited nor cancelled");
							 
		} catch (MetadataNotFoundException e) {
			throw new ConfigManagerException(e);
		} catch (ReferenceException e) {
			throw new ConfigManagerException(e);
		} catch (UnsupportedUpdateException e) {
			throw new ConfigManagerException(e);
		}
	}

	/**
	 * Rewrites the recon profile's target attributes on a copy of the array, then writes the list
	 * back and passes the profile to configure with the shared session.
	 */
	private void updateReconProfile(Constants.Entity entityType, AttributeDefinition ad, 
             ChangeType operation, MDSSession session) {

	    ProfileManager profileService = Platform.getBean(ProfileManager.class);
		Profile profile = profileService.getProfile(entityType.getValue());
		Form reconForm = profile.getForm();
		
		TargetAttribute[] oldAttributes = reconForm.getTargetAttributes();
		List<TargetAttribute> newAttributes = new ArrayList<TargetAttribute>();
		
		for(TargetAttribute ta : oldAttributes) {
			newAttributes.add(ta);
		}

		if(ChangeType.ADD.equals(operation)) {
			Type type = toReconDatatype(ad.getDisplayType());
			StagingField sf = 
				new StagingField(ad.getBackendName()
				    , type
				    , ad.getMaxSize());
			
			// The new target attribute is named by the LDAP name. Its staging field uses the
			// backend name and max size, and its OIM mapping ties the attribute name to the
			// backend name with the same recon type.
			TargetAttribute ta = 
				new TargetAttribute(ad.getLdapName()
				    , type
				    , false
				    , false
				    , false
				    , sf);
			
			ta.setOIMAttribute(new OIMAttribute(ad.getName(), type, ad.getBackendName(), type));
			newAttributes.add(ta);
		} else if(ChangeType.UPDATE.equals(operation)) {
			Type type = toReconDatatype(ad.getDisplayType());
			
			TargetAttribute ta = null;
			String reconColumn = null;
			// Only the first target attribute whose OIM attribute name matches is removed; entries
			// without an OIM attribute are skipped.
			for(Iterator<TargetAttribute> i = newAttributes.iterator(); i.hasNext(); ) {
				ta = i.next();
				OIMAttribute oima = ta.getOIMAttribute();
				if(null != oima) {
					if(ad.getName().equals(oima.getName())) {
						// The existing staging column name is kept, so an update does not rename
						// the recon column.
						reconColumn = ta.getStagingField().getName();
						i.remove();
						break;
					}
				}
			}
			
			// If no matching entry was found, the update falls back to the backend name and
			// appends a new entry, which then acts as an add.
			reconColumn = (reconColumn == null? ad.getBackendName() : reconColumn);
			StagingField sf = new StagingField(reconColumn, type, ad.getMaxSize());
			ta = new TargetAttribute(ad.getLdapName(), type, false, false, false, sf);
			ta.setOIMAttribute(new OIMAttribute(ad.getName(), type, ad.getBackendName(), type));
			newAttributes.add(ta);
		} else if(ChangeType.DELETE.equals(operation)) {
			// For a delete, removes the first entry matching by OIM attribute name; if none
			// matches, the list is written back unchanged.
			for(Iterator<TargetAttribute> i = newAttributes.iterator(); i.hasNext(); ) {
				OIMAttribute oima = i.next().getOIMAttribute();
				if(null != oima) {
					if(ad.getName().equals(oima.getName())) {
						i.remove();
						break;
					}
				}
			}
		}
		
		reconForm.setTargetAttributes(newAttributes.toArray(new TargetAttribute[]{}));
		profile.setForm(reconForm);

		profileService.configure(session, profile);
	}

	/**
	 * Rewrites attribute references in the request datasets that belong to the entity type, and
	 * stages each dataset update in the shared session.
	 */
	private void updateRequestDatasets(Constants.Entity entityType, 
					   AttributeDefinition ad, 
					   ChangeType operation,
					   MDSSession session) 
		throws ConfigManagerException {

		RequestDataSetService rdsService = Platform.getService(RequestDataSetService.class);
		RequestDataSetInternalService rdsiService = Platform.getService(RequestDataSetInternalService.class);
		
		List<RequestDataSet> datasets = null;
		
		try {
			// Only USER and ROLE load datasets; any other entity type leaves datasets null and
			// returns at the check below.
			switch(entityType) {
			case USER:
				datasets = rdsService
				.getRequestDataSets(OIMType.User, null);
				break;
			case ROLE:
				datasets = rdsService
				.getRequestDataSets(OIMType.Role, null);
				break;			
			}
		} catch (RequestServiceException e) {
			throw new ConfigManagerException(e);
		}
		
		if(datasets == null || datasets.isEmpty()) {
			return;
		}
		
		for(RequestDataSet dataset : datasets) {
			String modelOperation = dataset.getOperation();
			// Only MODIFY, CREATE and SELFREGISTER datasets are changed; datasets for other
			// operations are skipped and not saved.
			if(! "MODIFY".equals(modelOperation)
			   && ! "CREATE".equals(modelOperation)
			   && ! "SELFREGISTER".equals(modelOperation)
			   ) {
				continue;
			}

			if(ChangeType.ADD.equals(operation)) {
				AttributeReference attrref = toDatasetAttribute(ad, null);
				// In MODIFY datasets the attribute is never required, whatever the definition
				// says.
				if("MODIFY".equals(modelOperation)) {
					attrref.setRequired(false);
				}
				dataset.getAttributeReference().add(attrref);
			} else if(ChangeType.UPDATE.equals(operation)) {
				AttributeReference attrref = null;
				String name = null;
				Iterator<AttributeReference> i = dataset.getAttributeReference().iterator();
				while(i.hasNext()){
					attrref = i.next();
					// Only the first reference whose attrRef equals the attribute name is
					// replaced. Its dataset name carries over; if nothing matches, name stays null
					// and a new reference is appended.
					if(attrref.getAttrRef().equals(ad.getName())) {
						name = attrref.getName();
						i.remove();
						break;
					}
				}
				
				attrref = toDatasetAttribute(ad, name);
				if("MODIFY".equals(modelOperation)) {
					attrref.setRequired(false);
				}
				dataset.getAttributeReference().add(attrref);
			} else if(ChangeType.DELETE.equals(operation)) {
				Iterator<AttributeReference> i = dataset.getAttributeReference().iterator();
				while(i.hasNext()){
					AttributeReference attrref = i.next();
					if(attrref.getAttrRef().equals(ad.getName())) {
						i.remove();
						break;
					}
				}
			}
			
			try {
				// Each dataset is saved as soon as it is processed. A failure on a later dataset
				// is thrown after earlier ones were staged, and the caller's catch then cancels
				// the whole session.
				rdsiService.updateRequestDataSet(dataset, session);
			} catch (RequestServiceException e) {
				throw new ConfigManagerException(e);
			}
		}
	}

	static {
		// NUMBER maps to Long and FLOAT to Double in request dataset types.
		type_mapping = new HashMap<String, String>();
		
		type_mapping.put(FrontEndDataType.STRING.toString().toLowerCase(), TYPE.String.toString());
		type_mapping.put(FrontEndDataType.DATE.toString().toLowerCase(), TYPE.Date.toString());
		type_mapping.put(FrontEndDataType.NUMBER.toString().toLowerCase(), TYPE.Long.toString());
		type_mapping.put(FrontEndDataType.BOOLEAN.toString().toLowerCase(), TYPE.Boolean.toString());
		type_mapping.put(FrontEndDataType.FLOAT.toString().toLowerCase(), TYPE.Double.toString());
		
		widget_mapping = new HashMap<String,String>();

		// Number, double, secret, locale and time zone all render as a plain text widget; for
		// secrets, masking is set separately in toDatasetAttribute.
		widget_mapping.put(DisplayType.TEXT.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.ENTITY.toString().toLowerCase(), "ENTITY");
		widget_mapping.put(DisplayType.NUMBER.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.TEXTAREA.toString().toLowerCase(), "textarea");
		widget_mapping.put(DisplayType.CHECKBOX.toString().toLowerCase(), "checkbox");
		widget_mapping.put(DisplayType.DOUBLE.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.DATE_ONLY.toString().toLowerCase(), "date");
		widget_mapping.put(DisplayType.SECRET.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.LOCALE.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.TIME_ZONE.toString().toLowerCase(), "text");
		widget_mapping.put(DisplayType.LOV.toString().toLowerCase(), "lookup");
	}
}

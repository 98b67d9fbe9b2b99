/*
 * Rewrites an exported XML data document so its user-defined-field forms use newer subtypes, and
 * attaches the User entity definition read from MDS. transform walks the Form elements in document
 * order. When it renames the USR form, it calls the appending helper, which runs an MDS document
 * query in its own READ_COMMITTED session and imports the first matching User definition. A
 * separate path turns a USR form's FormField children into AttributeDefinition objects and
 * registers them on the User entity under the ConnectorAttributes category, outside any
 * transaction. Small helpers map the form's SDC type, encryption and visibility values onto
 * attribute settings.
 */
package oracle.iam.configservice.impl;

import com.thortech.xl.ddm.schema.transform.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.mds.config.MDSConfigurationException;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSException;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserTransformer extends Transformer {
	
	

	/**
	 * Reports no transformer type; both this getter and the value getter return null.
	 */
	@Override
	public String getTransformerType() {
		
		return null;
	}

	@Override
	public String getTransformerValue() {
		
		return null;
	}
    /**
     * Iterates through the Form elements of the document.
     * 
     * A USR form with the UserDefinedFields subtype is renamed to the User UDF subtype
     * and the User entity definition from MDS is appended to the document.
     * Other UserDefinedFields forms are renamed to the Role and Orgs UDF subtype,
     * except TSK and REQ forms, which are removed.
     *
     * @param doc           - Document for Xml
     * @throws Exception
     */
    public Document transform(Document doc) throws Exception {
        
        // The root is the first xl-ddm-data element, and TSK or REQ forms are removed from it
        // directly, so such forms must be its direct children or removeChild throws a DOM
        // NOT_FOUND_ERR.
        final Node rootNode = doc.getElementsByTagName("xl-ddm-data").item(0);
     // getElementsByTagName returns a live list in document order, so removing a form shrinks it
     // at once and the index must account for that.
     NodeList list =   doc.getElementsByTagName("Form");
       for(int index=0;index<list.getLength();index++){
      	 
      	 Node node =list.item(index);
      	 
      	 if (node.hasAttributes()) {
      		// get attributes names and values    
      	        NamedNodeMap attributemap = node.getAttributes();
      	        // Each Form that has attributes must carry both name and subtype; if one is
      	        // missing, getNamedItem returns null and the lookup fails.
      	        if("USR".equals(attributemap.getNamedItem("name").getNodeValue())){
      	        	if("UserDefinedFields".equals(attributemap.getNamedItem("subtype").getNodeValue())){
      	        		attributemap.getNamedItem("subtype").setNodeValue("User UDF");
      	        		// Runs once per matching USR form, so two such forms would append two User
      	        		// blocks; the returned element is not used because the helper attaches it
      	        		// itself.
      	        		getModfiedDocumentByAppendingUserXmltags(doc);
      	        		continue;
      	        		
      	        		
      	        	}
      	        	else{
      	        		// A USR form with any other subtype is left untouched.
      	        		continue;
      	        	}
      	        }
      	        	
      	       // Example: a TSK form with subtype UserDefinedFields is removed, a form with any
      	       // other non-USR name and that subtype becomes Role and Orgs UDF, and a form with a
      	       // different subtype keeps it.
      	       if(!("USR".equals(attributemap.getNamedItem("name").getNodeValue())))
      	        	if("UserDefinedFields".equals(attributemap.getNamedItem("subtype").getNodeValue())){
      	        		if(("TSK".equals(attributemap.getNamedItem("name").getNodeValue())) || ("REQ".equals(attributemap.getNamedItem("name").getNodeValue()))){
      	         			rootNode.removeChild(node);
      	         			// the node list is live, so the next form has moved to this index
      	         			index--;
      	         		}
      	        			else
      	        			attributemap.getNamedItem("subtype").setNodeValue("Role and Orgs UDF");
      	        		continue;
      	        	}
      	        }// has attribute end
         
       }//for loop end
        
        
        return doc;
    }
	
	/**
	 * Builds UserXml(repo-type, name, mds-path, mds-file) holding completeXml, which holds an
	 * inner UserXml with a copy of the entity definition root, and appends it as the last child of
	 * the document element. The buffers start empty and are filled by the query only on a match,
	 * giving the found document's package and local name. When no User definition is found,
	 * nothing is added and null is returned.
	 */
	private Element getModfiedDocumentByAppendingUserXmltags(Document orgDoc) throws MDSException{
		Element  userNodeOuter = null;
		StringBuffer mdsPath=new StringBuffer();
		StringBuffer mdsFileName=new StringBuffer();
		final Document documentOfUser=getUserXMLQuery("entity-definition", mdsPath, mdsFileName,"http://www.oracle.com/schema/oim/entity");
		if(documentOfUser!=null){
			userNodeOuter= orgDoc.createElement("UserXml");
			userNodeOuter.setAttribute("repo-type", "MDS");
			userNodeOuter.setAttribute("name", "User");
			userNodeOuter.setAttribute("mds-path", mdsPath.toString());
			userNodeOuter.setAttribute("mds-file", mdsFileName.toString());
			Element completeXml= orgDoc.createElement("completeXml");
			Element innerUserXml= orgDoc.createElement("UserXml");
			final Element elementOfUser = documentOfUser.getDocumentElement();
			// The MDS document belongs to another DOM, so its root must be deep-imported into
			// orgDoc before appending; appending it directly would raise WRONG_DOCUMENT_ERR.
			final Element userNodeInner= (Element)orgDoc.importNode(documentOfUser.getDocumentElement(), true);
			innerUserXml.appendChild(userNodeInner);
			completeXml.appendChild(innerUserXml);
			userNodeOuter.appendChild(completeXml);
			final Node node=orgDoc.getDocumentElement();
			node.appendChild(userNodeOuter);		
		}
		return userNodeOuter;
		
	}
	
	// Searches MDS for the entity definition document whose entity-type is User
	private Document getUserXMLQuery(String tagName, StringBuffer mdsPath,StringBuffer mdsFileName,String namespace)
	    throws MDSConfigurationException
	  {
	    ElementCondition elementcondition = null;
	    Condition condition = null;
	    // Matches MDS documents that contain an element with the given tag in the given namespace.
	    // The name condition on path / with pattern % must hold as well.
	    QueryItem qitem = new QueryItem(namespace, tagName);
	    elementcondition = ConditionFactory.createElementCondition(qitem);
	    NameCondition filecondition = ConditionFactory.createNameCondition("/", 
	      "%", true);
	    condition = filecondition.and(elementcondition);

	    MDSInstance mdsInstance = Platform.getMDSInstance();
	    // The session is released in the finally block whether a document is returned, none
	    // matches or an exception escapes.
	    MDSSession session = mdsInstance.createSession(new SessionOptions(
	      IsolationLevel.READ_COMMITTED, null, null), null);
	    try {
	    DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
	    // Results are checked in the order the query returns them and the first User definition
	    // wins; later matches are not read.
	    Iterator itr = docQuery.execute();

	    while (itr.hasNext()) {
	      DocumentResult er = (DocumentResult)itr.next();

	      MOReference moref = er.getMOName().getMDSReference().getMOReference();

	      Document doc = null;
	      MetadataObject mobj = null;
	      // A result whose metadata object cannot be loaded is reported and skipped, so the search
	      // goes on with the next result.
	      try {
	         mobj = session.getMetadataObject(moref);
	      } catch (MetadataNotFoundException e) {
	        e.printErrorMessage();
	        continue;
	      }

	      doc = mobj.getDocument();

	      NodeList n = doc.getElementsByTagName("entity-type");

	      // Only the first entity-type element is checked, and its first child must exist.
	      // Example: entity-type User matches, while Role is skipped; the comparison is
	      // case-sensitive.
	      if ((n != null) && (n.getLength() > 0) && (
	        (n.item(0).getFirstChild().getNodeValue().equals("User")))) {
	       
	         // The buffers are written only here, just before returning, so on a null result the
	         // caller's buffers are left as they were.
	         mdsPath.append(er.getMOName().getPackageName());
	         mdsFileName.append(er.getMOName().getLocalName());
	        return doc;
	      }
	      
	    }
	    return null;
	    } finally {
	      session.release();
	    }
	  }
	
	
	
	/**
	 * For every USR form with subtype UserDefinedFields, builds the attribute definitions from its
	 * FormField children first, then registers them on the User entity through EntityUtil inside
	 * the transaction manager's callback.
	 */
	private void iterateDocObjectForUserType(Document doc,Element element){
		NodeList list =   doc.getElementsByTagName("Form");
	   for(int index=0;index<list.getLength();index++){
	  	 
	  	 Node node =list.item(index);
	  	 
	  	 if (node.hasAttributes()) {
	  		// get attributes names and values    
	  	        NamedNodeMap attributemap = node.getAttributes();
	  	        if("USR".equals(attributemap.getNamedItem("name").getNodeValue())){
	  	        	if("UserDefinedFields".equals(attributemap.getNamedItem("subtype").getNodeValue())){
	  	        		
	  	        		NodeList childNodeList = node.getChildNodes();
	  	        		
	  	        		final List<AttributeDefinition> attributeDefinitions =iterateChildList(childNodeList,element);
	  	        		final EntityUtil entityUtil = new EntityUtil();
	  	          	     final OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
	  	            	 // PROPAGATION_NOT_SUPPORTED makes the callback run without an active
	  	            	 // transaction, suspending any current one.
	  	            	 txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
	  	            	 txMgr.execute(new OIMTransactionCallbackWithoutResult() {
	  	     				
	  	     				@Override
	  	     				public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
	  	     					
	  	     					try {
	  	     					   Map <String, CategoryDefinition> categories = entityUtil.getCategories(Constants.Entity.USER);
	  	     					   
	  	     					   // Every definition built by createAttributeDefinitionObject is
	  	     					   // placed in ConnectorAttributes, so that category is created on
	  	     					   // the User entity before the attributes are added.
	  	     					   if (!categories.keySet().contains("ConnectorAttributes")) {
	  	     						   final CategoryDefinition cd = new CategoryDefinition("ConnectorAttributes");
	  	     						   
	  	     						   entityUtil.addCategory(Constants.Entity.USER,cd);
	  	     					   }
	  	     					   entityUtil.addAttribute(Constants.Entity.USER, attributeDefinitions);
	  	     				            

	  	     					} catch (NoSuchEntityException e) {
	  	     						// Each failure is logged with a message key and marks the
	  	     						// status rollback-only instead of being rethrown from the
	  	     						// callback.
	  	     						LogHolder.LOGGER.logp(Level.SEVERE,this.getClass().getName(),"iterateDocObjectForUserType","IAM-3020000",new Object[]{ Constants.Entity.USER.getValue() } );
	  	     						txStatus.setRollbackOnly();				           		
	  	     					} catch (ConfigManagerException e) {
	  	     						LogHolder.LOGGER.logp(Level.SEVERE,this.getClass().getName(),"iterateDocObjectForUserTyp","IAM-3020017",e.getMessage() );
	  	     						txStatus.setRollbackOnly();		
	  	     					}				           		
	  	     					catch (Exception e) {
	  	     						LogHolder.LOGGER.logp(Level.SEVERE,this.getClass().getName(),"iterateDocObjectForUserTyp","IAM-3020017",e.getMessage() );
	  	     						txStatus.setRollbackOnly();		
	  	     					}
	  	     				
	  	     					
	  	    				
	  	     				}
	  	     			}); 		
	  	        		
	  	        	}
	  	        }
	  	 }// has attribute end
	   }//for loop end
		
		
		
	}
	
	/**
	 * Collects one definition per direct FormField child, in document order. Text nodes and other
	 * elements are skipped, and a form with no FormField children gives an empty list.
	 */
	private List<AttributeDefinition> iterateChildList(NodeList childNodeList,Element element){
		List<AttributeDefinition> list = new ArrayList<AttributeDefinition>();
		
		for(int i=0;i<childNodeList.getLength();i++){
			
			Node formFiled = childNodeList.item(i);
			
			if("FormField".equals(formFiled.getNodeName())){
				
			   AttributeDefinition attributeDefinition = createAttributeDefinitionObject(formFiled);
			   list.add(attributeDefinition);
			   
			}
		}
		return list;
		
		
	}
	
	
	/**
	 * Reads the field's name attribute and its SDC_ child elements into a map keyed by element
	 * name, then builds the definition from that map. When an element repeats, the later value
	 * replaces the earlier one.
	 */
	private AttributeDefinition createAttributeDefinitionObject(Node formFiled){
		NodeList childNodes = formFiled.getChildNodes();
		AttributeDefinition attributeDefinition =null;
		Map map = new HashMap();
		NamedNodeMap attributes = formFiled.getAttributes();
		final String name =attributes.getNamedItem("name").getNodeValue();
		map.put("BackEndName", name);
		// One map serves every FormFieldProperty of the field, so a later property overwrites an
		// earlier one's keys and only the last property's name and value reach getVisibility.
		Map<String,String> formFieldMap=new HashMap<>();
		for(int i=0;i<childNodes.getLength();i++){
			Node childNode = childNodes.item(i);
			
			if("SDC_LABEL".equals(childNode.getNodeName())){
				
				// Each recognised child element must have a first child, since its value is read
				// through getFirstChild.
				map.put("SDC_LABEL", childNode.getFirstChild().getNodeValue());
			}
			else if("SDC_ORDER".equals(childNode.getNodeName())){
				map.put("SDC_ORDER", childNode.getFirstChild().getNodeValue());
			}
			else if("SDC_VERSION".equals(childNode.getNodeName())){
				map.put("SDC_VERSION", childNode.getFirstChild().getNodeValue());
			}
			else  if("SDC_VARIANT_TYPE".equals(childNode.getNodeName())){
				map.put("SDC_VARIANT_TYPE", childNode.getFirstChild().getNodeValue());
			}
			else if("SDC_SQL_LENGTH".equals(childNode.getNodeName())){
				map.put("SDC_SQL_LENGTH", childNode.getFirstChild().getNodeValue());
			}
			else if("SDC_FIELD_TYPE".equals(childNode.getNodeName())){
				map.put("SDC_FIELD_TYPE", childNode.getFirstChild().getNodeValue());
			}
			else if("SDC_UPDATE".equals(childNode.getNodeName())){
				map.put("SDC_UPDATE", childNode.getFirstChild().getNodeValue());
			}
			else if("SDC_ENCRYPTED".equals(childNode.getNodeName())){
				map.put("SDC_ENCRYPTED", childNode.getFirstChild().getNodeValue());
			}
			else if("SDC_DEFAULT".equals(childNode.getNodeName())){
				map.put("SDC_DEFAULT", childNode.getFirstChild().getNodeValue());
			}
			else if("FormFieldProperty".equals(childNode.getNodeName())){
				NamedNodeMap namedNodeMap = childNode.getAttributes();
				formFieldMap.put("id", namedNodeMap.getNamedItem("id").getNodeValue());
				NodeList formFieldNdeList =	childNode.getChildNodes();
				for(int j=0;j<formFieldNdeList.getLength();j++){
					Node childNodeFormField = formFieldNdeList.item(j);
					if("SDP_PROPERTY_NAME".equals(childNodeFormField.getNodeName())){
						formFieldMap.put("SDP_PROPERTY_NAME", childNodeFormField.getFirstChild().getNodeValue());
					}
					else if("SDP_PROPERTY_VALUE".equals(childNodeFormField.getNodeName())){
						formFieldMap.put("SDP_PROPERTY_VALUE", childNodeFormField.getFirstChild().getNodeValue());

					}
					else if("SDP_UPDATE".equals(childNodeFormField.getNodeName())){
						
						formFieldMap.put("SDP_UPDATE", childNodeFormField.getFirstChild().getNodeValue());

					}
				}
				
				map.put("FormFieldProperty", formFieldMap);
				
				
			}
			
		}
		  // SDC_LABEL becomes the attribute name, and SDC_VARIANT_TYPE feeds backend type, type
		  // and display type. Example: STRING gives type String and display TEXT, while Long gives
		  // type boolean and no display type.
		  attributeDefinition = new AttributeDefinition((String) map.get("SDC_LABEL"));
		  attributeDefinition.setBackendName((String) map.get("BackEndName"));
		  attributeDefinition.setBackendType(getVariantTypeValues((String) map.get("SDC_VARIANT_TYPE")));
		  attributeDefinition.setType(getVariantTypeValues((String) map.get("SDC_VARIANT_TYPE")));
		  // SDC_SQL_LENGTH must be present and a decimal integer; for example, 100 gives a max
		  // size of 100, while a missing or non-numeric value makes the Integer constructor throw
		  // NumberFormatException.
		  attributeDefinition.setMaxSize(new Integer((String) map.get("SDC_SQL_LENGTH")));
		  attributeDefinition.setEncryption(getEncryptionValue((String) map.get("SDC_ENCRYPTED")));
		  attributeDefinition.setVisible(getVisibility(formFieldMap));
		  attributeDefinition.setDefaultValue(map.get("SDC_DEFAULT"));
		  attributeDefinition.setDisplayType(getDisplayType((String) map.get("SDC_VARIANT_TYPE")));
		  attributeDefinition.setCategory("ConnectorAttributes");
		return attributeDefinition;
	}
	
	/**
	 * Matching ignores case, so INT and int both give NUMBER; a null or unlisted type gives null.
	 */
	private String getDisplayType(String variantTypeValue){
		if("String".equalsIgnoreCase(variantTypeValue)){
			
			return "TEXT";
		}else if("int".equalsIgnoreCase(variantTypeValue)){
			
			return "NUMBER";
		}else if("Date".equalsIgnoreCase(variantTypeValue)){
			
			return "DATE_ONLY";
		
		}else if("boolean".equalsIgnoreCase(variantTypeValue)){
			
			return "BOOLEAN";
		}
		else if("float".equalsIgnoreCase(variantTypeValue)){
			
			return "DOUBLE";
		}
		
		
		return null;
	}
	
	/**
	 * Only the exact strings 0 and 1 map to CLEAR and ENCRYPT; anything else, including null,
	 * gives null.
	 */
	private Constants.Encryption getEncryptionValue(String encryptionvalue){
		
		if("0".equals(encryptionvalue)){
			return Constants.Encryption.CLEAR;
		}
		else if("1".equals(encryptionvalue)){
			return Constants.Encryption.ENCRYPT;
		}
		return null;
		}
	
	/**
	 * A field is hidden only when the property name is Visible Field and its value is false, both
	 * compared ignoring case; with no property or any other name, it stays visible.
	 */
	private boolean getVisibility(Map<String,String> formFieldMap)
	{
		if("Visible Field".equalsIgnoreCase(formFieldMap.get("SDP_PROPERTY_NAME"))){
			if("false".equalsIgnoreCase(formFieldMap.get("SDP_PROPERTY_VALUE"))){
				return false;
			}
			else
				return true;
			}		
			return true;
	}
	
	/**
	 * Normalises the case of the four known types, so DATE becomes Date, and every other value
	 * falls back to boolean. The value must not be null, since it is dereferenced directly.
	 */
	private String getVariantTypeValues(String value){
		
		if( value.equalsIgnoreCase("String")) return "String";
		else if ( value.equalsIgnoreCase("int")) return "int";
		else if ( value.equalsIgnoreCase("Date")) return "Date";
		else if ( value.equalsIgnoreCase("float")) return "float";
		
		return "boolean";
	}
	
	
	
	
	  

}

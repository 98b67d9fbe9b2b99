package oracle.iam.request.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.BeneficiaryChange;
import oracle.iam.request.history.jaxb.EntityChange;
import oracle.iam.request.history.jaxb.EntityModified;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;

/**
 * Works on a Request in place: it clears, encrypts or decrypts masked values, prepares and
 * restores MLS values, and records request history. Callers see the changed objects.
 */
public class RequestEngine {

	/*
	 * MASKING LOGIC
	 */

	public void removeMaskedRequestData(Request request) throws RequestServiceException {
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			// Clears the value of every masked attribute, and of masked children one level below,
			// for beneficiary and target entities. The value is set to null rather than encrypted,
			// so it cannot be recovered from this request afterwards.
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			if (beneficiaries != null && beneficiaries.size() > 0) {
				// we analyze each beneficiary now
				for (Beneficiary beneficiary : beneficiaries) {
					// Entity and attribute lists are iterated directly and must not be null. Only
					// the beneficiary and target entity lists are checked for null or empty.
					List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
					// we have list of beneficiary entities now
					for (RequestBeneficiaryEntity entity : entities) {
						List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
						for (RequestBeneficiaryEntityAttribute attribute : attributes) {
							if (attribute.isMasked()) {
								attribute.setValue(null);
							}
							/*
							 * MASKING OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								// Only direct children are handled; their own children are not
								// visited.
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									if (childAttribute.isMasked()) {
										childAttribute.setValue(null);
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();
			if (targetEntities != null && targetEntities.size() > 0) {
				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						if (attribute.isMasked()) {
							attribute.setValue(null);
						}
						/*
						 * MASKING OF CHILD ATTRIBUTES OF ENTITY.
						 */
						if (attribute.hasChild()) {
							List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
							for (RequestEntityAttribute childAttribute : childAttributes) {
								if (childAttribute.isMasked()) {
									childAttribute.setValue(null);
								}
							}
						}
					}
				}
			}
		}
	}

	/*
	 * ENCRYPTION LOGIC
	 */

	public void encryptRequestData(Request request) throws RequestServiceException {
		// Encrypts the attributes that the entity's data set marks as masked. The decision comes
		// from the data set definition, not from the attribute's own masked flag.
		RequestUtil reqUtil = RequestUtil.getInstance();
		RequestUtil.getInstance();
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						// The data set reference takes precedence over the data set attribute. The
						// attribute definition is consulted only when no reference matches. When
						// neither exists, the attribute and all of its children stay unencrypted.
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							// isMasked returns a Boolean. The null check avoids an unboxing
							// failure and treats an unset flag as not masked.
							if (attrReference.isMasked() != null && attrReference.isMasked() == true) {
								reqUtil.encryptAttribute(attribute);
							}
							/*
							 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									// Children are looked up in the same data set as their parent,
									// under their own names.
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference.isMasked() != null && childAttrReference.isMasked() == true) {
										reqUtil.encryptAttribute(childAttribute);
									}
								}
							}
						} else {
							Attribute attr = getDataSetAttribute(attributeName, dataSet);
							if (attr != null) {
								if (attr.isMasked() != null && attr.isMasked() == true) {
									reqUtil.encryptAttribute(attribute);
								}
								/*
								 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
								 */
								if (attribute.hasChild()) {
									List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
											.getChildAttributes();
									for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
										String childAttributeName = childAttribute.getName();
										Attribute childAttr = getDataSetAttribute(childAttributeName, dataSet);
										if (childAttr.isMasked() != null && childAttr.isMasked() == true) {
											reqUtil.encryptAttribute(childAttribute);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMasked() != null && attrReference.isMasked() == true) {
								// Only top-level target entity attributes found through a
								// reference can take the multi-valued path. Beneficiary
								// attributes, children and attributes resolved through the data
								// set attribute are always encrypted as single values.
								if (attrReference.isMultiValued() == true) {
									reqUtil.encryptMultiValuedAttribute(attribute);
								} else {
									reqUtil.encryptAttribute(attribute);
								}
							}
							/*
							 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									// Child flags are read from the reference found under the
									// child's own name. The parent's masked flag has no effect on
									// its children.
									if (childAttrReference.isMasked() != null && childAttrReference.isMasked() == true) {
										reqUtil.encryptAttribute(childAttribute);
									}
								}
							}

						} else {
							Attribute attr = getDataSetAttribute(attributeName, dataSet);
							if (attr != null) {
								if (attr.isMasked() != null && attr.isMasked() == true) {
									reqUtil.encryptAttribute(attribute);
								}
								/*
								 * ENCRYPTION OF CHILD ATTRIBUTES OF ENTITY.
								 */
								if (attribute.hasChild()) {
									List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
									for (RequestEntityAttribute childAttribute : childAttributes) {
										String childAttributeName = childAttribute.getName();
										Attribute childAttr = getDataSetAttribute(childAttributeName, dataSet);
										if (childAttr.isMasked() != null && childAttr.isMasked() == true) {
											reqUtil.encryptAttribute(childAttribute);
										}
									}
								}
							}

						}
					}
				}
			}
		}

	/*
	 * DECRYPTION LOGIC
	 */

	public void decryptRequestData(Request request) throws RequestServiceException {
		// Decryption goes by each attribute's own masked flag rather than the data set, and it
		// skips null values. Values already cleared by removeMaskedRequestData are therefore left
		// alone.
		RequestUtil reqUtil = RequestUtil.getInstance();

		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						if (attribute != null) {
							// The null check means an attribute whose masked value was removed is
							// not passed to decryption.
							if (attribute.isMasked() && attribute.getValue() != null) {
								reqUtil.decryptAttribute(attribute);
							}
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									if (childAttribute.isMasked() && childAttribute.getValue() != null) {
										reqUtil.decryptAttribute(childAttribute);
									}
								}
							}
						} else {
							if (attribute != null) {
								if (attribute.isMasked() && attribute.getValue() != null) {
									reqUtil.decryptAttribute(attribute);
								}
								if (attribute.hasChild()) {
									List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
											.getChildAttributes();
									for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
										if (childAttribute.isMasked() && childAttribute.getValue() != null) {
											reqUtil.decryptAttribute(childAttribute);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						if (attribute != null) {
							if (attribute.isMasked() && attribute.getValue() != null) {
								// Whether an attribute is multi-valued comes from the attribute's
								// own flag here, whereas encryption took it from the data set
								// reference.
								if (attribute.isMultiValued() == true) {
									reqUtil.decryptMultiValuedAttribute(attribute);
								} else {
									reqUtil.decryptAttribute(attribute);
								}
							}
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									if (childAttribute.isMasked() && childAttribute.getValue() != null) {
										reqUtil.decryptAttribute(childAttribute);
									}
								}
							}
						} else {
							if (attribute != null) {
								if (attribute.isMasked() && attribute.getValue() != null) {
									reqUtil.decryptAttribute(attribute);
								}

								if (attribute.hasChild()) {
									List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
									for (RequestEntityAttribute childAttribute : childAttributes) {
										if (childAttribute.isMasked() && childAttribute.getValue() != null) {
											reqUtil.decryptAttribute(childAttribute);
										}
									}
								}
							}
						}

					}
				}
			}
		}

	/*
	 * MLS CONVERSION LOGIC
	 */

	private void copyDefaultMLSValues(Request request) throws RequestServiceException {
		// Records the default value and the map of values for every MLS string attribute of the
		// beneficiary and target entities. The request is changed in place.
		RequestUtil.getInstance();
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						// Attributes without a data set reference are skipped along with their
						// children. The data set attribute fallback used by encryption is not
						// consulted here.
						if (attrReference != null) {
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String)
									&& attribute.getValue() != null
									&& (attribute.getValue() instanceof Map)) {
								// Only string-typed MLS attributes whose value is a Map qualify.
								// The value itself is not changed; the default string and the map
								// are stored beside it so restoreMLSValues can put the map back.
								String defaultValue = RequestUtil.getDefaultMLSValue((Map) attribute.getValue());
								attribute.setDefaultMLSValue(defaultValue);
								attribute.setMlsMap((Map) attribute.getValue());
							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType()
													.equals(RequestBeneficiaryEntityAttribute.TYPE.String)
											&& childAttribute.getValue() != null
											&& (childAttribute.getValue() instanceof Map)) {
										String defaultValue = RequestUtil
												.getDefaultMLSValue((Map) childAttribute.getValue());
										childAttribute.setDefaultMLSValue(defaultValue);
										childAttribute.setMlsMap((Map) childAttribute.getValue());
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestEntityAttribute.TYPE.String)
									&& attribute.getValue() != null
									&& (attribute.getValue() instanceof Map)) {
								String defaultValue = RequestUtil.getDefaultMLSValue((Map) attribute.getValue());
								attribute.setDefaultMLSValue(defaultValue);
								attribute.setMlsMap((Map) attribute.getValue());
							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType().equals(RequestEntityAttribute.TYPE.String)
											&& childAttribute.getValue() != null
											&& (childAttribute.getValue() instanceof Map)) {
										String defaultValue = RequestUtil
												.getDefaultMLSValue((Map) childAttribute.getValue());
										childAttribute.setDefaultMLSValue(defaultValue);
										childAttribute.setMlsMap((Map) childAttribute.getValue());
									}
								}
							}
						}
					}
				}
			}
		
	}

	private void restoreMLSValues(Request request) throws RequestServiceException {

		// Reverses copyDefaultMLSValues by putting each saved map back as the attribute value.
		// Attributes with no saved map keep their current value.
		RequestUtil.getInstance();
		// for bens
		if (request.getBeneficiaries() != null && request.getBeneficiaries().size() > 0) {
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			// we analyze each beneficiary now
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				// we have list of beneficiary entities now
				for (RequestBeneficiaryEntity entity : entities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for (RequestBeneficiaryEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String)
									&& attribute.getMlsMap() != null) {

								// The cast requires the saved map to be a HashMap; any other Map
								// implementation throws ClassCastException.
								attribute.setValue((HashMap) attribute.getMlsMap());

							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute
										.getChildAttributes();
								for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType()
													.equals(RequestBeneficiaryEntityAttribute.TYPE.String)
											&& childAttribute.getMlsMap() != null) {
										childAttribute.setValue((HashMap) childAttribute.getMlsMap());
									}
								}
							}
						}
					}
				}
			}
		}

		// for target entities
		if (request.getTargetEntities() != null && request.getTargetEntities().size() > 0) {
			List<RequestEntity> targetEntities = request.getTargetEntities();

				// we analyze each target entity now
				for (RequestEntity entity : targetEntities) {
					RequestDataSet dataSet = getRequestDataSet(entity);

					List<RequestEntityAttribute> attributes = entity.getEntityData();
					for (RequestEntityAttribute attribute : attributes) {
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if (attrReference != null) {
							if (attrReference.isMls() != null && attrReference.isMls() == true
									&& attribute.getType().equals(RequestEntityAttribute.TYPE.String)
									&& attribute.getMlsMap() != null) {

								attribute.setValue((HashMap) attribute.getMlsMap());

							}

							/*
							 * MLS VALUES OF CHILD ATTRIBUTES OF ENTITY.
							 */
							if (attribute.hasChild()) {
								List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
								for (RequestEntityAttribute childAttribute : childAttributes) {
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName,
											dataSet);
									if (childAttrReference != null
											&& childAttrReference.isMls() != null && childAttrReference.isMls() == true
											&& childAttribute.getType().equals(RequestEntityAttribute.TYPE.String)
											&& childAttribute.getMlsMap() != null) {
										childAttribute.setValue((HashMap) childAttribute.getMlsMap());
									}
								}
							}
						}
					}
				}
			}
		}

	/*
	 * RECORD REQUEST HISTORY FOR PROVIDING AND MODIFYING OF BENEFICIARIES AND TARGET ENTITIES
	 */

	private void updateRequestHistoryBeneficiariesAndEntities(Request request) throws RequestServiceException {

		// Builds one history record listing every beneficiary as added, then a second one listing
		// every target entity with its attribute values.
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		RequestHistoryType reqH = new RequestHistoryType();
		RequestRepository requestRepository = RequestRepository.getInstance();
		if (beneficiaries != null && beneficiaries.size() > 0) {
			for (Beneficiary beneficiary : beneficiaries) {
				BeneficiaryChange benChange = new BeneficiaryChange();
				// Every beneficiary is recorded with change type "Add".
				benChange.setChangeType("Add");
				benChange.setBenficiaryKey(beneficiary.getBeneficiaryKey());
				reqH.getBeneficiaryChange().add(benChange);
			}
			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH,
					RequestHistory.BENEFICIARY_ADDITION_TYPE);

		}
		List<RequestEntity> entities = request.getTargetEntities();
		// A fresh history object keeps beneficiary changes out of the entity record. The two
		// storeRequestHistory calls are made separately, each only when its own list is non-empty.
		reqH = new RequestHistoryType();
		if (entities != null && entities.size() > 0) {
			for (RequestEntity entity : entities) {
				EntityChange entityHist = new EntityChange();
				entityHist.setChangeType("Add");
				entityHist.setEntityName(entity.getEntityType());
				List<RequestEntityAttribute> attributes = entity.getEntityData();
				// An entity without attributes is still recorded as an addition, just without
				// modified data.
				if (attributes != null && attributes.size() > 0) {
					EntityModified entityHistData = new EntityModified();
					for (RequestEntityAttribute attribute : attributes) {
						// add this attributes as list
						oracle.iam.request.history.jaxb.Attribute histAttr = new oracle.iam.request.history.jaxb.Attribute();
						histAttr.setName(attribute.getName());
						if (attribute.getTypeHolder().equalsIgnoreCase("Clob")) {
							if (attribute.getValue() != null) {
								// Clob values are expected as char arrays, and a value of any
								// other type throws ClassCastException here. The type holder is
								// matched without regard to case.
								histAttr.setNewValue(new String((char[]) (char[]) attribute.getValue()));

							} else {
								histAttr.setNewValue(null);
							}
						} else {
							// The value is recorded as it stands in the request at the time of the
							// call, using toString for every non-Clob type.
							histAttr.setNewValue(attribute.getValue() == null ? null : attribute.getValue().toString());
						}
						entityHistData.getAttribute().add(histAttr);
					}
					// set this as the value of entity hist
					entityHist.setEntityModified(entityHistData);
				}
				reqH.getEntityChange().add(entityHist);
			}

			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH,
					RequestHistory.ENTITY_ADDITION_TYPE);
		}
	}


}

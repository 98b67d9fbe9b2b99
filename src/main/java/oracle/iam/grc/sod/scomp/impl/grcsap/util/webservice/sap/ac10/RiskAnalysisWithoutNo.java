/*
 * Runs a SAP access-control risk analysis for one user through the GRAC
 * risk-analysis-without-number web service and returns the outcome as an SoDAnalysisResult.
 * callService first calls marshalInputData, which reads the caller's map and fills this object's
 * request fields, the WSDL location and the credential entries. callService then opens the service
 * port, sends those fields, and passes the returned risk rows to marshalOutputData to build
 * violations. The request data lives in instance fields that are rebuilt on each call, so every
 * call depends on the state that marshalInputData has just set.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10;

import com.thortech.util.logging.Logger;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;

import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GRACRISKANALYSISWOUTNOWS;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSSimobjLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiConnectorLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiMessage;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiObjidLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsApiRiskData;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracSWsSimulation;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTSimobjLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsAddlAttrib;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsApiConnectorLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsApiObjidLst;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsApiRiskData;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsOrgRule;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsOrgVal;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsReportType;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsRiskId;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.GracTWsSimulation;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.ac10.riskanalysiswithoutno.Service;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.util.WsClientUtil;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.Policy;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;

public class RiskAnalysisWithoutNo  {
    private static Logger LOG = Logger.getLogger("OIMCP.SAPSOD");
    
	private GRACRISKANALYSISWOUTNOWS _port = null;
	private WsClientUtil util = null;
	/* GRAC_RISK_ANALYSIS_WOUT_NO input parameters */
	private GracTWsAddlAttrib addlAttrib = null;
	/**
	 * Fields that this class never assigns, such as this one and most of the plain strings below,
	 * stay null and are sent to the service as null.
	 */
	private String applicationType = null;
	private String businessProc = null;
	private GracTWsApiConnectorLst apiConnectorLst = null;
	private Integer hitCount = null;
	private GracTWsApiObjidLst apiObjidLst = null;
	private String language = null;
	private String objectType = null;
	private String orgLevel = null;
	private GracTWsOrgRule orgRule = null;
	private GracTWsOrgVal orgVal = null;
	private String reportFormat = null;
	private GracTWsReportType reportType = null;
	private GracTWsRiskId riskId = null;
	private String riskLevel = null;
	private String roleType = null;
	private String ruleId = null;
	private String ruleSetId = null;
	private GracTWsSimulation simulation = null;
	private String simulationRiskOnly = null;
	private String userGroup = null;
	private String userType = null;
	/**
	 * Built by marshalInputData as a file URL that points to the WSDL file inside the configured
	 * directory.
	 */
	private StringBuffer wsdlPath = null;

	/**
	 * Always returns a map with a "Status" entry. On success the map also holds "riskData"; on any
	 * exception it holds only a failure status.
	 */
	public HashMap<String, Object> callService(Map<String, Object> hmParameters) {
		LOG.info("callService - RiskAnalysisWithoutNo");
		StringBuffer statusMsg = null;
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		// Created before marshalInputData because that method calls util.isGivenType.
		util = new WsClientUtil();

		try {
			marshalInputData(hmParameters);
			/* Service call */
			URL url = new URL(wsdlPath.toString());
			QName qName = new QName("urn:sap-com:document:sap:soap:functions:mc-style", "service");
			Service service = new Service(url, qName);
			_port = service.getBinding();
			// By this point hmParameters holds the username, password and AC_URL entries that
			// marshalInputData copied into it.
			util.setCredentials((BindingProvider) _port, hmParameters, true);
			// Holders act as out-parameters, and the service call fills both of them.
			Holder<GracSWsApiMessage> msgReturn = new Holder<GracSWsApiMessage>();
			Holder<GracTWsApiRiskData> riskAnalysisWithoutNoData = new Holder<GracTWsApiRiskData>();

			LOG.info("Calling webservice...");
			_port.gracIdmRiskWoutNoServices(addlAttrib, applicationType, businessProc, apiConnectorLst, hitCount,
					language, apiObjidLst, objectType, orgLevel, orgRule, orgVal, reportFormat, reportType, riskId,
					riskLevel, roleType, ruleId, ruleSetId, simulation, simulationRiskOnly, userGroup, userType, msgReturn,
					riskAnalysisWithoutNoData);
			GracSWsApiMessage msg = msgReturn.value;
			LOG.info("Message return from webservice:" + msg);
			GracTWsApiRiskData objGracTWsApiRiskData = riskAnalysisWithoutNoData.value;
			// If the service returns no risk data, the resulting exception is caught below and
			// becomes a failure status.
			SoDAnalysisResult soDAnalysisResult = marshalOutputData(objGracTWsApiRiskData.getItem());
			// The status has the form number_type_statement and is taken from the returned
			// message.
			statusMsg = new StringBuffer();
			statusMsg.append(msg.getMsgNo());
			statusMsg.append("_");
			statusMsg.append(msg.getMsgType());
			statusMsg.append("_");
			statusMsg.append(msg.getMsgStatement());
			resultMap.put("Status", statusMsg.toString());
			resultMap.put("riskData", soDAnalysisResult);
		} catch (Exception e) {
			LOG.error("Risk Analysis failed:" + e);
			// A failure status is "1_" followed by the exception message, or "1_null" when the
			// exception has no message.
			statusMsg = new StringBuffer("1_");
			statusMsg.append(e.getMessage());
			resultMap.put("Status", statusMsg.toString());
		}
		LOG.info("ResultMap:" + resultMap);
		return resultMap;
	}

	/**
	 * Turns each returned risk row into one violation with one duty and one policy. An empty list
	 * gives a result with no conflict.
	 */
	private SoDAnalysisResult marshalOutputData(List<GracSWsApiRiskData> apiRiskDataList) {
		Duty duty = null;
		Attribute dutyAttr = null;
		Attribute policyAttr = null;
		Policy policy = null;
		Violation violation = null;
		StringBuilder strBuild = null;
		int vIndex = 0;
		SoDAnalysisResult soDAnalysisResult = new SoDAnalysisResult();

		if (apiRiskDataList.size() > 0) {
			// The array is sized to the list, so vIndex fills every slot exactly once.
			Violation[] violations = new Violation[apiRiskDataList.size()];
			for (GracSWsApiRiskData gracSWsApiRiskData : apiRiskDataList) {
				dutyAttr = new Attribute();
				policyAttr = new Attribute();
				violation = new Violation();
				policy = new Policy();
				duty = new Duty();
				// The duty attribute's name is the row's object id and its value is the row's role
				// id.
				dutyAttr.setName(gracSWsApiRiskData.getObjectId());
				dutyAttr.setValue(gracSWsApiRiskData.getRoleId());
				duty.setAttributes(new Attribute[] { dutyAttr });
				// Every violation gets the fixed severity "High", whatever the row contains.
				policy.setSeverityType("High");
				policyAttr.setName("Name");
				strBuild = new StringBuilder();
				// The policy Name joins the risk id, rule id and action with tildes. For example,
				// R001, GLOBAL and ZP01 give "R001~GLOBAL~ZP01".
				strBuild.append(gracSWsApiRiskData.getRiskid());
				strBuild.append("~");
				strBuild.append(gracSWsApiRiskData.getRuleid());
				strBuild.append("~");
				strBuild.append(gracSWsApiRiskData.getAction());
				policyAttr.setValue(strBuild.toString());
				policy.setAttributes(new Attribute[] { policyAttr });
				violation.setDutyList(new Duty[] { duty });
				violation.setPolicy(policy);
				violations[vIndex++] = violation;
			}
			soDAnalysisResult.setViolationList(violations);
			soDAnalysisResult.setConflict(true);
		} else {
			soDAnalysisResult.setConflict(false);
		}
		// Whether or not a conflict was found, the result is always marked complete at 100
		// percent.
		soDAnalysisResult.setComplete(true);
		soDAnalysisResult.setPercentageComplete((float) 100.00);
		return soDAnalysisResult;
	}

	/**
	 * Needs the "sodInput", "Configuration" and "ITR" entries in hmParameters. If one is missing
	 * or has the wrong type, an exception is thrown and callService reports it as a failure
	 * status.
	 */
	private void marshalInputData(Map<String, Object> hmParameters) throws Exception {
		SoDAnalysisInput soDAnalysisInput = (SoDAnalysisInput) hmParameters.get("sodInput");
		HashMap<String, String> configMap = (HashMap<String, String>) hmParameters
				.get("Configuration");
		Hashtable<String, String> itResMap = (Hashtable<String, String>) hmParameters.get("ITR");
		LOG.info("Configuration lookup values:" + configMap);

		// Writes the credentials and the access URL into the caller's own map, which callService
		// later passes to setCredentials.
		hmParameters.put("username", itResMap.get("username"));
		hmParameters.put("password", itResMap.get("password"));
		hmParameters.put("AC_URL", configMap.get("entitlementRiskAnalysisAccessURL"));

		String wsdlDir = configMap.get("wsdlFilePath");
		// Directories that start with "/" get the prefix "file:", and all others get "file:/". So
		// "/opt/wsdl" becomes "file:/opt/wsdl/GRAC_RISK_ANALYSIS_WOUT_NO_WS.WSDL", and "C:/wsdl"
		// becomes "file:/C:/wsdl/…". A missing wsdlFilePath entry becomes the text "null".
		wsdlPath = new StringBuffer(wsdlDir != null && wsdlDir.startsWith("/") ? "file:" : "file:/");
		wsdlPath.append(wsdlDir);
		wsdlPath.append("/GRAC_RISK_ANALYSIS_WOUT_NO_WS.WSDL");
		// Used as the connector for every role when the configuration is of type SAPUME.
		String systemKeyForUme = configMap.get("SODSystemKey");
		LOG.info("SODSystemKey:" + systemKeyForUme);

		User user = null;
		Duty[] duties = null;
		Attribute[] attributes = null;
		String[] val = null;

		/* Input parameter declaration and initialization */
		/* declaration & initialisation of apiConnectorLst */
		this.apiConnectorLst = new GracTWsApiConnectorLst();
		// Items are added to the list that getItem returns, so the field object carries them into
		// the call. The local variable declared below hides the field with the same name.
		List<GracSWsApiConnectorLst> apiConnectorLstList = this.apiConnectorLst.getItem();
		GracSWsApiConnectorLst apiConnectorLst = null;

		/* declaration & initialisation of apiObjidLst */
		this.apiObjidLst = new GracTWsApiObjidLst();
		List<GracSWsApiObjidLst> apiObjidLstList = this.apiObjidLst.getItem();
		GracSWsApiObjidLst apiObjidLst = null;

		simulation = new GracTWsSimulation();
		List<GracSWsSimulation> gracSWsSimulationList = simulation.getItem();
		GracSWsSimulation gracSWsSimulation = null;
		GracTSimobjLst gracTSimobjLst = null;
		List<GracSSimobjLst> gracSSimobjLstList = null;
		GracSSimobjLst gracSSimobjLst = null;

		language = itResMap.get("language");
		// A HitCount that is not a number throws NumberFormatException, which ends the call with a
		// failure status.
		if (configMap.get("HitCount") != null)
			hitCount = Integer.valueOf(configMap.get("HitCount"));
		else
			hitCount = new Integer(0);

		Boolean isSapume = util.isGivenType(configMap, "SAPUME");

		user = soDAnalysisInput.getUser();

		duties = user.getDutyList();

		/* Duty loop */
		for (Duty duty : duties) {
			attributes = duty.getAttributes();
			for (Attribute attr : attributes) {
				/* Connector list marshalling */
				apiConnectorLst = new GracSWsApiConnectorLst();
				/* User list marshalling */
				apiObjidLst = new GracSWsApiObjidLst();
				// A missing "Role attribute name" configuration entry throws NullPointerException
				// here. Names are compared without regard to case.
				if (configMap.get("Role attribute name").equalsIgnoreCase(attr.getName())) {
					gracTSimobjLst = new GracTSimobjLst();
					gracSSimobjLstList = gracTSimobjLst.getItem();
					gracSSimobjLst = new GracSSimobjLst();
					objectType = "USR";

					if (isSapume) {
						LOG.info("For UME");
						// With dot-separated parts, a value such as "ROLE.ds.app:Admin" gives
						// three parts. The text after the last ':' in the third part, "Admin",
						// becomes the simulation object id. Any other part count is only logged,
						// and the entry is still added with no connector or id set.
						val = util.getValues(attr.getValue(), "\\.");
						if (val.length == 3) {
							apiConnectorLst.setConnector(systemKeyForUme);
							val = util.getValues(val[val.length - 1], ":");
							gracSSimobjLst.setSimuobjid(val[val.length - 1]);
						} else {
							LOG.error("Invalid role name:" + attr.getValue());
							LOG.error("Role name format should be ROLE.Datasource.RoleName");
						}

					} else {
						LOG.info("For UM");
						// For example, "PRD~Z_ROLE" gives connector PRD and object id Z_ROLE. Any
						// other shape is only logged, and the entry is still added with its fields
						// unset.
						val = util.getValues(attr.getValue(), "~");
						if (val.length == 2) {
							apiConnectorLst.setConnector(val[0]);
							gracSSimobjLst.setSimuobjid(val[1]);
						} else {
							LOG.error("Invalid role name:" + attr.getValue());
							LOG.error("Role name format should be SystemName~RoleName");
						}
					}

					// Every attribute named userid is scanned, so when there are several the last
					// one wins.
					for (Attribute userAttr : user.getAttributes()) {
						if ("userid".equalsIgnoreCase(userAttr.getName())) {
							apiObjidLst.setObjid(userAttr.getValue());
						}
					}
					LOG.info("userid:" + apiObjidLst.getObjid());
					gracSWsSimulation = new GracSWsSimulation();
					gracSWsSimulation.setConnector(apiConnectorLst.getConnector());
					// The simulation object type is "ROL" for role attributes and "PRF" for
					// profile attributes in the branch below.
					gracSWsSimulation.setSimuobtype("ROL");
					gracSSimobjLstList.add(gracSSimobjLst);
					gracSWsSimulation.setSimuobjidLst(gracTSimobjLst);
					gracSWsSimulationList.add(gracSWsSimulation);
				} else if (configMap.get("Profile attribute name").equalsIgnoreCase(attr.getName())) {
					val = util.getValues(attr.getValue(), "~");
					gracTSimobjLst = new GracTSimobjLst();
					gracSSimobjLstList = gracTSimobjLst.getItem();
					gracSSimobjLst = new GracSSimobjLst();
					objectType = "USR";

					if (val.length == 2) {
						apiConnectorLst.setConnector(val[0]);
						gracSSimobjLst.setSimuobjid(val[1]);
					} else {
						LOG.error("Invalid profile name:" + attr.getValue());
						LOG.error("Role name format should be SystemName~ProfileName");
					}

					for (Attribute userAttr : user.getAttributes()) {
						if ("userid".equalsIgnoreCase(userAttr.getName())) {
							apiObjidLst.setObjid(userAttr.getValue());
						}
					}
					gracSWsSimulation = new GracSWsSimulation();
					gracSWsSimulation.setConnector(apiConnectorLst.getConnector());
					gracSWsSimulation.setSimuobtype("PRF");
					gracSSimobjLstList.add(gracSSimobjLst);
					gracSWsSimulation.setSimuobjidLst(gracTSimobjLst);
					gracSWsSimulationList.add(gracSWsSimulation);
				}
				// A connector entry and a user entry are added for every duty attribute, including
				// attributes that match neither configured name, which leaves those entries empty.
				apiConnectorLstList.add(apiConnectorLst);
				apiObjidLstList.add(apiObjidLst);
			}
		}
		// When no role or profile attribute matched, the simulation parameter is sent as null
		// rather than as an empty list.
		if (gracSWsSimulationList.isEmpty()) {
			simulation = null;
		}
	}
}

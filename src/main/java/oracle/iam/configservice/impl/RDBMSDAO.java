/*
 * Manages user-defined attributes of identity entities by writing their definitions as rows in the
 * SDC table (one row per attribute) and SDP table (form-field properties), through the tcSDC and
 * tcSDP data objects. Adding runs fixValues, optional validation, saveSDC and then saveSDP; if
 * either save fails, deleteAttribute removes the half-written SDC row before the error is
 * rethrown. Updating maps the backend type as saveSDC does and rewrites the SDC and SDP rows for
 * custom attributes, or issues ALTER TABLE DDL on the entity's tables for the others. Row keys are
 * looked up through TopLink queries with bound parameters, while category, search-layout and read
 * operations go to EntityUtil.
 */
package oracle.iam.configservice.impl;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcSDC;
import com.thortech.xl.dataobj.tcSDP;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcError;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Pattern;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.CannotChangeToRequiredYetException;
import oracle.iam.configservice.exception.CannotModifyAttributePropertyException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.DeleteSystemAttributeException;
import oracle.iam.configservice.exception.InvalidCharacterException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.utils.UserConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchRepositoryException;
import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.spi.entity.SchemaModifiable;
import oracle.iam.platform.entitymgr.vo.SchemaModification;
import oracle.iam.platform.kernel.ValidationFailedException;

import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

/**
 * RDBMS specific implementation for User Configuration Management
 */
public class RDBMSDAO implements DataSource {

	/**
	 * Used only by getAlterStatement, where the whole backend name must match before it is put
	 * into DDL. It must start with a letter and then have only letters, digits, '_', '$' or '#':
	 * "USR_UDF_X1" passes, while "1ABC" or "A-B" do not.
	 */
	private static final Pattern COLUMN_NAME_PATTERN = Pattern
			.compile("[A-Za-z][A-Za-z0-9_$#]*");

	/**
	 * Same as the three-argument form with validation turned on.
	 */
	@Override
	public void addAttribute(Constants.Entity entityType, AttributeDefinition ad)
			throws NoSuchEntityException, InvalidCharacterException,
			AttributeAlreadyExistsException, CategoryDoesNotExistException,
			AttributeCannotBeRequiredException,
			AttributeValidationFailedException, ValidationFailedException,
			AttributeCreateException, ConfigManagerException {

		addAttribute(entityType, ad, true);

	}

	/**
	 * Callers that have already validated the definition pass false to skip
	 * validateCreateAttribute. fixValues still always runs before anything is saved.
	 */
	@Override
	public void addAttribute(Constants.Entity entityType, AttributeDefinition ad,
			boolean validate) throws NoSuchEntityException,
			InvalidCharacterException, AttributeAlreadyExistsException,
			CategoryDoesNotExistException, AttributeCannotBeRequiredException,
			AttributeValidationFailedException, ValidationFailedException,
			AttributeCreateException, ConfigManagerException {

		UserConfigurationUtil.fixValues(ad);

		if (validate) {
			UserConfigurationUtil.validateCreateAttribute(entityType, ad);
		}

		String sdcKey = null;

		// saveSDC must come first because it returns the new SDC row key, and saveSDP attaches the
		// Required property to that key.
		try {

			// save the attribute definition in SDC table
			sdcKey = saveSDC(entityType, ad);

			// save the form field properties in SDP table
			saveSDP(entityType, ad, sdcKey);

		} catch (UnsupportedOperationException e) {
			// Rollback path. deleteAttribute finds the row by label, and saveSDC stored
			// ad.getName() as the label, so a row created before saveSDP failed is removed. If
			// saveSDC itself failed, no row matches and the delete error is only logged.
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "addAttribute",
					"IAM-3020016", e);
			try {
				deleteAttribute(entityType, ad.getName());
			} catch (NoSuchEntityException e1) {
				LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(),
						"addAttribute", "IAM-3020017", e1);
			} catch (ConfigManagerException e1) {
				LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(),
						"addAttribute", "IAM-3020017", e1);
			} catch (DeleteSystemAttributeException e1) {
				LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(),
						"addAttribute", "IAM-3020017", e1);
			}
			// The original failure is kept as the cause of the wrapping AttributeCreateException.
			String message = LRB.DEFAULT.getString("IAM-3020016");
			AttributeCreateException nsee = new AttributeCreateException(
					message, e);
			nsee.setErrorCode("IAM-3020016");
			throw nsee;

		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "addAttribute",
					"IAM-3020016", e);
			try {
				deleteAttribute(entityType, ad.getName());
			} catch (NoSuchEntityException e1) {
				LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(),
						"addAttribute", "IAM-3020017", e1);
			} catch (ConfigManagerException e1) {
				LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(),
						"addAttribute", "IAM-3020017", e1);
			} catch (DeleteSystemAttributeException e1) {
				LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(),
						"addAttribute", "IAM-3020017", e1);
			}
			// InvalidCharacterException, raised by saveSDC when the data object reports invalid
			// characters, reaches the caller unwrapped so it keeps its own type. Every other
			// failure becomes AttributeCreateException with code IAM-3020016.
			if (e instanceof InvalidCharacterException) {
				throw (InvalidCharacterException) e;
			}
			String message = LRB.DEFAULT.getString("IAM-3020016");
			AttributeCreateException nsee = new AttributeCreateException(
					message, e);
			nsee.setErrorCode("IAM-3020016");
			throw nsee;
		}

	}

	/**
	 * The attribute is matched by sdc_label, which holds the attribute name and not the display
	 * name. For User, Role and Organization the match is limited to the entity's own SDK row. For
	 * other entities it spans all SDK rows, so the same label under two entities yields two rows
	 * and the delete is refused.
	 */
	@Override
	public void deleteAttribute(Constants.Entity entityType, String name)
			throws NoSuchEntityException, ConfigManagerException {
		Vector<DatabaseRecord> result = null;
		String entityTypeStr = entityType.getValue();
		String entitySDKTblName = entityType.getTable();
		// Executing query to get sdc key based on sdc_label
		if (entityTypeStr.equalsIgnoreCase("User")
				|| entityTypeStr.equalsIgnoreCase("Role")
				|| entityTypeStr.equalsIgnoreCase("Organization")) {
			String query = "select sdc_key from sdc sdc, sdk sdk where UPPER(sdc.sdc_label)= UPPER(#name) and sdk.sdk_key = sdc.sdk_key and UPPER(sdk.sdk_name) = UPPER(#entitySDKTblName)";
			Map<String, String> arg = new HashMap<String, String>();
			arg.put("name", name);
			arg.put("entitySDKTblName", entitySDKTblName);
			result = getQueryResult2(query, arg);
		} else {
			String query = "select sdc_key from sdc where UPPER(sdc_label)= UPPER(#name)";
			Vector arg = new Vector<String>();
			arg.add(name);
			result = getQueryResult(query, arg);
		}

		// Exactly one row is required; zero or several matches throw
		// DeleteSystemAttributeException, which addAttribute catches and logs during rollback.
		if ((result == null) || (result.size() != 1)) {
			throw new DeleteSystemAttributeException();
		} else {
			Number sdcKey = (Number) result.get(0).get("SDC_KEY");
			String aString = Integer.toString(sdcKey.intValue());

			// The data object is bound to the existing SDC key and the entity's SDK key, so
			// delete() acts on that one row.
			tcSDC moSDC = new tcSDC(XLDatabase.getInstance(), aString,
					getSdkKey(entityType.getTable()), new byte[0]);
			boolean success = moSDC.delete();
			if (success != true) {
				tcError[] maoErrors = moSDC.getRejections();
				tcError[] maoErrors1 = moSDC.getErrors();
				// Rejections are checked before errors, and only the first description is used in
				// the message; if neither list has an entry, a generic message is thrown.
				if (maoErrors.length > 0) {
					throw new ConfigManagerException(maoErrors[0].isDescription
							+ "");
				} else if (maoErrors1.length > 0) {
					throw new ConfigManagerException(
							maoErrors1[0].isDescription + "");
				} else {
					throw new ConfigManagerException(
							"Error occurred while removing the field");
				}
			}
		}

	}

	/**
	 * Runs a SELECT whose named parameters (written #key in the SQL) come from the map. Each key
	 * is registered as a String argument, and its value is appended to the values vector in the
	 * same loop, so names and values stay in step whatever order the HashMap yields.
	 */
	private Vector<DatabaseRecord> getQueryResult2(String query,
			Map<String, String> arg) {
		Session session = Platform.getToplinkSession();
		SQLCall sqlCall = new SQLCall(query);

		DataReadQuery readAllQuery = new DataReadQuery();
		Vector values = new Vector<String>();

		// Iterate through the map collection of parameter
		Iterator itr = arg.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			String value = arg.get(key);
			sqlCall.setCustomSQLArgumentType(key, String.class);
			readAllQuery.setCall(sqlCall);
			readAllQuery.addArgument(key);
			values.add(value);
		}
		// bindAllParameters sends the values as bind variables rather than inlining them into the
		// SQL text.
		readAllQuery.bindAllParameters();
		Vector<DatabaseRecord> result = (Vector) session.executeQuery(
				readAllQuery, values);

		return result;
	}

	/**
	 * Binds exactly one String argument called "name", so the query must use #name and arg must
	 * hold that single value; getSdkKey and the non-User/Role/Organization lookups rely on this.
	 */
	private Vector<DatabaseRecord> getQueryResult(String query, Vector arg) {
		Session session = Platform.getToplinkSession();
		SQLCall sqlCall = new SQLCall(query);
		sqlCall.setCustomSQLArgumentType("name", String.class);
		DataReadQuery readAllQuery = new DataReadQuery();
		readAllQuery.setCall(sqlCall);
		readAllQuery.addArgument("name");
		readAllQuery.bindAllParameters();
		Vector<DatabaseRecord> result = (Vector) session.executeQuery(
				readAllQuery, arg);

		return result;
	}

	/**
	 * Same as the three-argument form with validation turned on.
	 */
	@Override
	public void updateAttribute(Constants.Entity entityType, AttributeDefinition ad)
			throws NoSuchEntityException,
			CannotModifyForSystemAttributeException,
			CannotModifyAttributePropertyException,
			CannotChangeToRequiredYetException, ConfigManagerException,
			AttributeValidationFailedException {

		updateAttribute(entityType, ad, true);
	}

	/**
	 * Custom attributes have their SDC row and Required property rewritten; any other attribute
	 * only gets a column-size change in the database via updateDB4SysAttribute.
	 */
	@Override
	public void updateAttribute(Constants.Entity entityType, AttributeDefinition ad,
			boolean validate) throws NoSuchEntityException,
			CannotModifyForSystemAttributeException,
			CannotChangeToRequiredYetException, ConfigManagerException,
			AttributeValidationFailedException {

		if (validate) {
			UserConfigurationUtil.validateUpdate(entityType, ad);
		}

		String type = ad.getBackendType();

		// The same backend-to-variant type mapping as saveSDC: "number" becomes "int", "float" and
		// "double" become "double", and so on. An unknown type passes through unchanged and gets
		// no field type below.
		if (type.equalsIgnoreCase("number")) {
			type = "int";
		} else if (type.equalsIgnoreCase("string")) {
			type = "String";
		} else if (type.equalsIgnoreCase("date")) {
			type = "Date";
		} else if (type.equalsIgnoreCase("boolean")) {
			type = "boolean";
		} else if (type.equalsIgnoreCase("double")
				|| type.equalsIgnoreCase("float")) {
			type = "double";
		}
		// Strings default to length 100 when no max size is given, but unlike saveSDC this value
		// is not written back into ad. A boolean is stored as a one-character String here, so
		// "boolean" ends as String with length 1 and its field type is chosen by the String
		// branch.
		Long maxSize = null;
		if (type.equalsIgnoreCase("String")) {
			if (ad.getMaxSize() == null) {
				maxSize = 100L;
			} else {
				maxSize = (long) ad.getMaxSize();
			}
		} else if (type.equalsIgnoreCase("boolean")) {
			maxSize = 1L;
			type = "String";
		}

		String name = ad.getName();
		String displayName = ad.getDisplayName();

		// The field type follows the display type for strings: SECRET gives PasswordField,
		// TEXTAREA gives TextArea, LOV gives LookupField with a lookup code or ComboBox without,
		// and anything else gives TextField.
		String fieldType = null;
		if (type.equals("int") || type.equals("double")) {
			fieldType = "TextField";
		} else if (type.equals("String")) {
			if (Constants.DisplayType.SECRET.toString().equals(
					ad.getDisplayType()))
				fieldType = "PasswordField";
			else if (Constants.DisplayType.TEXTAREA.toString().equals(
					ad.getDisplayType())) {
				fieldType = "TextArea";
			} else if (Constants.DisplayType.LOV.toString().equals(
					ad.getDisplayType())) {
				if (ad.getLookupCode() != null) {
					fieldType = "LookupField";
				} else {
					fieldType = "ComboBox";
				}
			} else {
				fieldType = "TextField";
			}

		} else if (type.equals("boolean")) {
			fieldType = "CheckBox";
		} else if (type.equals("Date")) {
			fieldType = "DateFieldDlg";
		}

		if (ad.isCustomAttribute()) {

			// get the information

			String sdc_name = ad.getBackendName().toUpperCase();
			String sdc_sql_length = (maxSize == null) ? "" : String
					.valueOf(maxSize);

			boolean isIntType = type.equals("int") ? true : false;
			boolean isLargeNumber = (sdc_sql_length == null
					|| sdc_sql_length.trim().equals("") || Integer.valueOf(
					sdc_sql_length).intValue() > 39) ? true : false;
			if (isIntType && isLargeNumber) {
				sdc_sql_length = "19";
			}

			String sdc_field_type = fieldType;
			String sdc_label = displayName;
			String sdc_default_value = (ad.getDefaultValue() == null) ? ""
					: String.valueOf(ad.getDefaultValue());
			String sdc_variant_type = type;

			String sdc_encrypted = ad.getEncryption().equals(
					Constants.Encryption.ENCRYPT.toString()) ? "1" : "0";

			ContextManager.getOIMUser();
			Platform.getToplinkSession();
			Vector<DatabaseRecord> result = null;
			// Executing query to get the sdc key of the attribute
			String entityTypeStr = entityType.getValue();
			String entitySDKTblName = entityType.getTable();
			
			// User, Role and Organization look up by column name within their SDK row. Everything
			// else looks up by label across all rows, using the attribute name.
			if (entityTypeStr.equalsIgnoreCase("User")
					|| entityTypeStr.equalsIgnoreCase("Role")
					|| entityTypeStr.equalsIgnoreCase("Organization")) {
				// For these entities the row is located by column name, upper-cased on both sides,
				// within the entity's own SDK row. Other entities fall back to the label and the
				// attribute name.
				String query = "select sdc_key from sdc sdc, sdk sdk where UPPER(sdc.sdc_name)= UPPER(#name) and sdk.sdk_key = sdc.sdk_key and UPPER(sdk.sdk_name) = UPPER(#entitySDKTblName)";
				Map<String, String> arg = new HashMap<String, String>();
				arg.put("name", sdc_name);
				arg.put("entitySDKTblName", entitySDKTblName);
				result = getQueryResult2(query, arg);
			} else {
				String query = "select sdc_key from sdc where UPPER(sdc_label)= Upper(#name)";
				Vector arg = new Vector<String>();
				arg.add(name);
				result = getQueryResult(query, arg);
			}
			// Anything other than exactly one matching SDC row aborts with a RuntimeException
			// before any write.
			if ((result == null) || (result.size() != 1)) {
				throw new RuntimeException(
						"Can not find the data in SDC table!");
			}

			Number sdcKey = (Number) result.get(0).get("SDC_KEY");
			String aString = Integer.toString(sdcKey.intValue());
			String sdkKeyForUSR = getSdkKey(entityType.getTable());

			// Loads the existing SDC row by its key. Each setter below overwrites one column, and
			// sdk_key is set to this entity's SDK key again.
			tcSDC moSDC = new tcSDC(XLDatabase.getInstance(), aString,
					sdkKeyForUSR, new byte[0]);
			moSDC.setLong("sdk_key", Long.parseLong(sdkKeyForUSR));
			moSDC.setString("sdc_name", sdc_name);
			moSDC.setString("sdc_variant_type", type);
			if (maxSize != null) {
				moSDC.setLong("sdc_sql_length", maxSize);
			}

			// The label is set to the attribute name, matching what saveSDC stores and what
			// deleteAttribute searches for.
			moSDC.setString("sdc_label", name);
			moSDC.setString("sdc_field_type", fieldType);
			moSDC.setString("sdc_default", "0");
			// The default value column is only written when the definition carries a default;
			// sdc_default itself is always set to "0".
			if (ad.getDefaultValue() != null) {
				moSDC.setString("sdc_default_value",
						String.valueOf(ad.getDefaultValue()));
			}
			moSDC.setString(
					"sdc_encrypted",
					ad.getEncryption().equals(
							Constants.Encryption.ENCRYPT.toString()) ? "1" : "0");

			moSDC.setString("sdc_version", "0");

			// On failure the exception carries only the display name, whatever errors or
			// rejections were recorded.
			boolean success = moSDC.save();
			if (success != true) {
				tcError[] maoErrors = moSDC.getErrors();
				tcError[] maoRejections = moSDC.getRejections();
				if (maoErrors.length > 0) {
					throw new ConfigManagerException(ad.getDisplayName());
				} else if (maoRejections.length > 0) {
					throw new ConfigManagerException(ad.getDisplayName());
				} else {
					throw new ConfigManagerException(ad.getDisplayName());
				}
			}

			// saveSDP receives the existing SDC key, so it updates the Required row if one is
			// found rather than adding a second one.
			saveSDP(entityType, ad, aString);
		} else {
			updateDB4SysAttribute(entityType, ad);
		}
	}

	/**
	 * Builds "ALTER TABLE <table> MODIFY <column> <type>" for string-like backend types, or
	 * returns null when no DDL should run. For example, with max size 200 the column becomes
	 * VARCHAR(200), and with 5000 it becomes TEXT.
	 */
	private String getAlterStatement(String tableName, AttributeDefinition ad) {
		String backendName = ad.getBackendName();
		// A missing or malformed backend name is logged and skipped, so it never reaches the DDL
		// text.
		if (backendName == null
				|| !COLUMN_NAME_PATTERN.matcher(backendName).matches()) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"updateAttribute", "Unable to modify db column for attribute "
							+ ad.getName() + " Backend name is not a valid column name");
			return null;
		}
		StringBuffer statement = new StringBuffer();
		statement.append("ALTER TABLE ");
		statement.append(tableName);
		statement.append(" MODIFY ");
		statement.append(backendName);
		try {
			// valueOf throws for a backend type with no constant of that name; the catch below
			// turns that into a logged null.
			switch (Constants.BackEndDataType.valueOf(ad.getBackendType()
					.toUpperCase())) {
			case DATE:
			case NUMBER:
			case BOOLEAN:
			case FLOAT:
				// no column change for these types
				return null;
			default:
				// A null max size throws here and also ends in the catch, logged as an unsupported
				// backend type.
				int maxSize = ad.getMaxSize().intValue();
				if (maxSize <= 4000)
					statement.append(" VARCHAR(" + maxSize + ")");
				else
					statement.append(" TEXT");
				break;
			}
			return statement.toString();
		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"updateAttribute", "Unable to modify db column for attribute "
							+ ad.getName() + " Backend type not supported: "
							+ ad.getBackendType(), e);
			return null;
		}
	}

	/**
	 * update the backing table in database as well
	 * 
	 * @param entityType
	 * @param ad
	 * @throws ConfigManagerException
	 */
	private void updateDB4SysAttribute(Constants.Entity entityType,
			AttributeDefinition ad) throws ConfigManagerException {
		// If the stored attribute already has the same max size, no DDL runs. If reading the
		// stored attribute fails for any reason, the DDL is attempted anyway.
		try {
			ConfigManager confService = (ConfigManager) Platform
					.getService(ConfigManager.class);
			AttributeDefinition orig = confService.getAttribute(entityType,
					ad.getName());
			// if the max size does not change, skip the ddl
			if (orig.getMaxSize() != null
					&& orig.getMaxSize().equals(ad.getMaxSize())) {
				return;
			}
		} catch (Exception e) {
			// failed to get the attribute, hence do the ddl
		}
		String[] stmts = null;
		// USER and ROLE each alter two tables, the entity table and its recon old-state table, so
		// both columns keep the same size; ORGANIZATION alters only its own table. Any other
		// entity gets a single null entry, so nothing runs.
		switch (entityType) {
		case USER:
			stmts = new String[] { getAlterStatement(entityType.getTable(), ad),
					getAlterStatement("recon_user_oldstate", ad) };
			break;
		case ROLE:
			stmts = new String[] { getAlterStatement(entityType.getTable(), ad),
					getAlterStatement("recon_ugp_oldstate", ad) };
			break;
		case ORGANIZATION:
			stmts = new String[] { getAlterStatement(entityType.getTable(), ad) };
			break;
		default:
			stmts = new String[] { null };
		}
		Connection con = null;
		Statement statement = null;
		try {
			// A plain JDBC connection from the operational data source is used, separate from the
			// TopLink session used for lookups.
			con = Platform.getOperationalDS().getConnection();
			statement = con.createStatement();
			// Statements run in array order and null entries are skipped. An exception stops the
			// loop, so later statements do not run, and the failure is rethrown as
			// ConfigManagerException with code IAM-3020002.
			for (String stmt : stmts) {
				if (stmt != null) {
					LogHolder.LOGGER.logp(Level.INFO, this.getClass().getName(),
							"updateAttribute", "Executing DDL " + stmt);
					statement.execute(stmt);
					LogHolder.LOGGER.logp(Level.INFO, this.getClass().getName(),
							"updateAttribute", "Done executing DDL " + stmt);
				}
			}
		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"updateAttribute", "Unable to modify db column for attribute "
							+ ad.getName(), e);
			String message = LRB.DEFAULT.getString("IAM-3020002",
					new Object[] { ad.getName() });
			ConfigManagerException cme = new ConfigManagerException(message, e);
			cme.setErrorCode("IAM-3020002");
			cme.setErrorData(new Serializable[] { ad.getName() });
			throw cme;
		} finally {
			// Statement and connection are closed even when the DDL fails; a failure to close is
			// only logged as a warning.
			try {
				if (statement != null)
					statement.close();
				if (con != null)
					con.close();
			} catch (Exception ex) {
				LogHolder.LOGGER.logp(Level.WARNING, this.getClass().getName(),
						"updateAttribute", "Unable to close connection", ex);
			}

		}
	}

	/**
	 * This and the other reading, category and search-layout methods create a new EntityUtil on
	 * each call; this class keeps no per-call state of its own.
	 */
	@Override
	public AttributeDefinition getAttribute(Constants.Entity entityType, String name)
			throws NoSuchEntityException, NoSuchAttributeException,
			InvalidLookupException, ConfigManagerException {
		return new EntityUtil().getAttribute(entityType, name);
	}

	@Override
	public Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType)
			throws NoSuchEntityException, InvalidLookupException,
			ConfigManagerException {
		return new EntityUtil().getAttributes(entityType);
	}

	@Override
	public Map<String, AttributeDefinition> getAttributes(Constants.Entity entityType,
			Constants.Properties property, Object value) throws NoSuchEntityException,
			InvalidLookupException, ConfigManagerException {
		return new EntityUtil().getAttributes(entityType, property, value);
	}

	/**
	 * Returns lookup codes whose key matches value, using the GET_LKU_CODES query read from a
	 * properties resource on the class path. A missing resource or a null value causes an
	 * exception, which is wrapped as ConfigManagerException with code IAM-3020026.
	 */
	@Override
	public List<String> getAdminDefinedLOVCodes(Constants.Entity entityType, String value)
			throws  NoSuchEntityException, ConfigManagerException {
		List<String> lovCodes = new ArrayList<String>();

		InputStream queriesIS = null;
		String CONFIG_SERVICE_QUERIES = "META-INF/ConfigServiceQueries.sql";
		try {
			queriesIS = EntityUtil.class.getClassLoader().getResourceAsStream(
					"META-INF/ConfigServiceQueries.sql");
			Properties queries = new Properties();
			queries.load(queriesIS);
			queriesIS.close();
			// Only a leading or trailing '*' becomes the SQL wildcard '%'. For example, "*dept*"
			// becomes "%dept%", "dept*" becomes "dept%", and "de*pt" is left unchanged.
			if (value.startsWith("*"))
				value = "%" + value.substring(1);
			if (value.endsWith("*"))
				value = value.substring(0, value.length() - 1) + "%";
			PreparedStatementUtil pstmt = new PreparedStatementUtil();
			pstmt.setStatement(XLDatabase.getInstance(), queries
					.getProperty(Constants.SqlScripts.GET_LKU_CODES.toString()));
			pstmt.setString(1, value);
			pstmt.execute();
			tcDataSet lkuDS = pstmt.getDataSet();
			// Each row's code is read from the LKU type-string-key column in row order; no matches
			// give an empty list rather than null.
			if (lkuDS.getRowCount() > 0) {
				int rowCount = lkuDS.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					lkuDS.goToRow(i);
					String lkuCode = lkuDS
							.getString(Constants.TableColumns.LKU_TYPE_STRING_KEY
									.toString());
					lovCodes.add(lkuCode);
				}
			}

		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.FINE, this.getClass().getName(),
					"getAdminDefinedLOVCodes",
					"Exception occured while fetching LKU codes", e);
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"getAdminDefinedLOVCodes", "IAM-3020026", new Object[] {
							value, e.getMessage() });
			String message = LRB.DEFAULT.getString("IAM-3020026", new Object[] {
					value, e.getMessage() });
			ConfigManagerException nsee = new ConfigManagerException(message, e);
			nsee.setErrorCode("IAM-3020026");
			nsee.setErrorData(new Serializable[] { value, e.getMessage() });
			throw nsee;
		} finally {
			// Closes the resource stream if the try block did not reach its own close call,
			// ignoring any error from closing.
			try {
				if (queriesIS != null) {
					queriesIS.close();
				}
			} catch (Exception e) {
			}

		}

		return lovCodes;
	}

	/**
	 * Category operations return whatever String EntityUtil produces; nothing is added at this
	 * level.
	 */
	@Override
	public String addCategory(Constants.Entity entityType, CategoryDefinition cd)
			throws NoSuchEntityException, ConfigManagerException {
		return new EntityUtil().addCategory(entityType, cd);
	}

	@Override
	public String deleteCategory(Constants.Entity entityType, String categoryName)
			throws NoSuchEntityException, DeleteCategoryException,
			ConfigManagerException {
		return new EntityUtil().deleteCategory(entityType, categoryName);
	}

	@Override
	public String updateCategory(Constants.Entity entityType, CategoryDefinition cd)
			throws NoSuchEntityException, NoSuchCategoryException,
			ConfigManagerException {
		return new EntityUtil().updateCategory(entityType, cd);

	}

	@Override
	public CategoryDefinition getCategory(Constants.Entity entityType,
			String categoryName) throws NoSuchEntityException {
		return new EntityUtil().getCategory(entityType, categoryName);
	}

	@Override
	public Map<String, CategoryDefinition> getCategories(Constants.Entity entityType)
			throws NoSuchEntityException {
		return new EntityUtil().getCategories(entityType);
	}

	/**
	 * The search-attribute getters and setters below map one-to-one onto EntityUtil methods with
	 * the same names.
	 */
	@Override
	public List<String> getSearchableAttributes(Constants.Entity entityType)
			throws NoSuchEntityException, ConfigManagerException {
		return new EntityUtil().getSearchableAttributes(entityType);
	}

	@Override
	public String setSearchAttributes(Constants.Entity entityType,
			List<String> simpleAttrs, List<String> advancedAttrs,
			List<String> resultsTableAttrs) throws NoSuchEntityException,
			ConfigManagerException {
		return new EntityUtil().setSearchAttributes(entityType, simpleAttrs,
				advancedAttrs, resultsTableAttrs);
	}

	@Override
	public List<String> getSimpleSearchAttributes(Constants.Entity entityType)
			throws NoSuchEntityException {
		return new EntityUtil().getSimpleSearchAttributes(entityType);
	}

	@Override
	public String setSimpleSearchAttributes(Constants.Entity entityType,
			List<String> attrs) throws NoSuchEntityException,
			ConfigManagerException {
		return new EntityUtil().setSimpleSearchAttributes(entityType, attrs);
	}

	@Override
	public Map<String, String> getAdvancedSearchAttributes(Constants.Entity entityType)
			throws NoSuchEntityException {
		return new EntityUtil().getAdvancedSearchAttributes(entityType);
	}

	@Override
	public String setAdvancedSearchAttributes(Constants.Entity entityType,
			List<String> attrs) throws NoSuchEntityException,
			ConfigManagerException {
		return new EntityUtil().setAdvancedSearchAttributes(entityType, attrs);
	}

	@Override
	public List<String> getSearchResultsTableAttributes(Constants.Entity entityType)
			throws NoSuchEntityException {
		return new EntityUtil().getSearchResultsTableAttributes(entityType);
	}

	@Override
	public String setSearchResultsTableAttributes(Constants.Entity entityType,
			List<String> attrs) throws NoSuchEntityException,
			ConfigManagerException {
		return new EntityUtil().setSearchResultsTableAttributes(entityType,
				attrs);
	}

	/**
	 * Looked up through EntityUtil, unlike getSdkKey, which queries the SDK table here directly.
	 */
	@Override
	public String getEntityKey(Constants.Entity entityType) throws NoSuchEntityException {
		return new EntityUtil().getEntityKey(entityType);
	}

	/**
	 * Writes only the "Required" form-field property, as the string "true" or "false", for the
	 * given SDC row.
	 */
	private void saveSDP(Constants.Entity entityType, AttributeDefinition ad, String sdcKey)
			throws ConfigManagerException {

		ad.getBackendName().toUpperCase();
		Session session = Platform.getToplinkSession();
		String property_name = null;
		String property_value = null;
		String sdp = null;

		// handle the 'Required' property

		property_name = "Required";

		// The key and property name are placed directly into the SQL text, and the property name
		// is compared case-insensitively.
		String querySPD = "select sdp_key from sdp where  sdc_key='" + sdcKey
				+ "' and  upper(sdp_property_name)=upper('" + property_name
				+ "')";

		Vector<DatabaseRecord> resultSDP = session
				.executeSelectingCall(new SQLCall(querySPD));
		// With exactly one existing row its key is reused so that row is updated; otherwise sdp
		// stays null and saveSDPValue creates a new row.
		if ((resultSDP != null) && (resultSDP.size() == 1)) {
			Number sdpKey = (Number) resultSDP.get(0).get("SDP_KEY");
			sdp = Integer.toString(sdpKey.intValue());
		}

		if (ad.isRequired())
			property_value = "true";
		else
			property_value = "false";

		saveSDPValue(sdcKey, sdp, property_name, property_value);

	}

	/**
	 * sdpKey may be null, which gives a new SDP row, in the same way saveSDC passes null keys for
	 * a new SDC row.
	 */
	private void saveSDPValue(String sdcKey, String sdpKey,
			String property_name, String property_value)
			throws ConfigManagerException {
		tcSDP moSDP = new tcSDP(XLDatabase.getInstance(), sdpKey, sdcKey,
				new byte[0]);
		moSDP.setString("sdp_property_name", property_name);
		moSDP.setString("sdp_property_value", property_value);

		boolean success = moSDP.save();
		if (success != true) {
			// Unlike saveSDC, rejections are checked before errors here, and only the first
			// description of the chosen list is reported.
			tcError[] maoErrors = moSDP.getRejections();
			tcError[] maoErrors1 = moSDP.getErrors();
			if (maoErrors.length > 0) {
				throw new ConfigManagerException(maoErrors[0].isDescription
						+ "");
			} else if (maoErrors1.length > 0) {
				throw new ConfigManagerException(maoErrors1[0].isDescription
						+ "");
			} else {
				throw new ConfigManagerException(
						"Error occurred while adding the form field property");
			}
		}
	}

	/**
	 * Creates a new SDC row for the attribute and returns its generated key as a string. For a
	 * String with no max size, or for a boolean, it also sets ad's max size to 100 or 1
	 * respectively, so the caller's definition is changed.
	 */
	private String saveSDC(Constants.Entity entityType, AttributeDefinition ad)
			throws ConfigManagerException {
		String colName = ad.getBackendName();
		String type = ad.getBackendType();

		ad.getBackendName().toUpperCase();

		if (type.equalsIgnoreCase("number")) {
			type = "int";
		} else if (type.equalsIgnoreCase("string")) {
			type = "String";
		} else if (type.equalsIgnoreCase("date")) {
			type = "Date";
		} else if (type.equalsIgnoreCase("boolean")) {
			type = "boolean";
		} else if (type.equalsIgnoreCase("double")
				|| type.equalsIgnoreCase("float")) {
			type = "double";
		}
		Long maxSize = null;
		if (type.equalsIgnoreCase("String")) {
			if (ad.getMaxSize() == null) {
				maxSize = 100L;
				ad.setMaxSize(maxSize.intValue());
			} else {
				maxSize = (long) ad.getMaxSize();
			}
		} else if (type.equalsIgnoreCase("boolean")) {
			maxSize = 1L;
			ad.setMaxSize(maxSize.intValue());
		}

		String name = ad.getName();

		String fieldType = null;
		if (type.equals("int") || type.equals("double")) {
			fieldType = "TextField";
		} else if (type.equals("String")) {
			if (Constants.DisplayType.SECRET.toString().equals(
					ad.getDisplayType()))
				fieldType = "PasswordField";
			else if (Constants.DisplayType.TEXTAREA.toString().equals(
					ad.getDisplayType())) {
				fieldType = "TextArea";
			} else if (Constants.DisplayType.LOV.toString().equals(
					ad.getDisplayType())) {
				if (ad.getLookupCode() != null) {
					fieldType = "LookupField";
				} else {
					fieldType = "ComboBox";
				}
			} else {
				fieldType = "TextField";
			}

		} else if (type.equals("boolean")) {
			fieldType = "CheckBox";
		} else if (type.equals("Date")) {
			fieldType = "DateFieldDlg";
		}

		// add data to xellerate.SDC

		tcSDC moSDC = new tcSDC(XLDatabase.getInstance(), null, null,
				new byte[0]);

		// The SDK key must resolve to exactly one row, or getSdkKey throws before anything is
		// saved.
		String sdkKeyForUSR = getSdkKey(entityType.getTable());
		moSDC.setLong("sdk_key", Long.parseLong(sdkKeyForUSR));
		moSDC.setString("sdc_name", colName);
		moSDC.setString("sdc_variant_type", type);
		if (maxSize != null) {
			moSDC.setLong("sdc_sql_length", maxSize);
		}

		// The label stores the attribute name, which deleteAttribute and the
		// non-User/Role/Organization update lookup later match against.
		moSDC.setString("sdc_label", name);
		moSDC.setString("sdc_field_type", fieldType);
		// New rows always get order 1 and default flag "0"; the version also starts at "0".
		moSDC.setLong("sdc_order", 1L);
		moSDC.setString("sdc_default", "0");
		if (ad.getDefaultValue() != null) {
			moSDC.setString("sdc_default_value",
					String.valueOf(ad.getDefaultValue()));
		}
		moSDC.setString(
				"sdc_encrypted",
				ad.getEncryption().equals(Constants.Encryption.ENCRYPT.toString()) ? "1"
						: "0");

		moSDC.setString("sdc_version", "0");

		// After a successful save the data object holds the generated key, which is read back on
		// the return line.
		boolean success = moSDC.save();
		if (success != true) {
			tcError[] maoErrors = moSDC.getErrors();
			tcError[] maoRejections = moSDC.getRejections();
			StringBuffer errorString = new StringBuffer();
			// All error descriptions are joined with no separator. If any error code is
			// DOBJ.CONTAINS_INVALID_CHARS the whole failure becomes InvalidCharacterException,
			// which addAttribute rethrows as it is.
			if (maoErrors.length > 0) {
				boolean invalidCharError = false;
				for (tcError tcerror : maoErrors) {
					if (tcerror.isCode
							.equalsIgnoreCase("DOBJ.CONTAINS_INVALID_CHARS")) {
						invalidCharError = true;
					}
					errorString.append(tcerror.isDescription);
				}
				if (invalidCharError) {
					throw new InvalidCharacterException(errorString.toString());
				} else {
					throw new ConfigManagerException(errorString.toString());
				}
			} else if (maoRejections.length > 0) {
				// Rejections are only reported when there are no errors, and they are concatenated
				// the same way.
				for (tcError tcerror : maoRejections) {
					errorString.append(tcerror.isDescription);
				}
				throw new ConfigManagerException(errorString.toString());
			} else {
				throw new ConfigManagerException(ad.getDisplayName());
			}
		}
		return moSDC.getString("sdc_key");
	}

	/**
	 * save the changes to persistence
	 * 
	 * @param entityType
	 * @param changes
	 * @throws NoSuchEntityException
	 * @throws SchemaUpdateException
	 * @throws ConfigManagerException
	 */
	private void save(Constants.Entity entityType, List<SchemaModification> changes)
			throws NoSuchRepositoryException, NoSuchEntityException,
			SchemaUpdateException, ConfigManagerException {
		// Obtains the SchemaModifiable capability for the entity from EntityManager and hands it
		// the whole list of changes in one call.
		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);
		try {
			SchemaModifiable schemaModifiable = (SchemaModifiable) entityMgr
					.getEntityCapability(entityType.getValue(),
							SchemaModifiable.class);
			schemaModifiable.updateSchema(changes);
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			// The platform's own NoSuchEntityException and UnsupportedOperationException, written
			// with full names to tell them from the imported types, are turned into this package's
			// exceptions with the IAM-3020000 message.
			throw new NoSuchEntityException(LRB.DEFAULT.getString(
					"IAM-3020000", new Object[] { entityType }));
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			throw new ConfigManagerException(LRB.DEFAULT.getString(
					"IAM-3020000", new Object[] { entityType }));
		}
	}

	/**
	 * Resolves an SDK row key from its name, matched case-insensitively. Zero or more than one
	 * matching row throws a RuntimeException, which stops saveSDC, updateAttribute and
	 * deleteAttribute before they write anything.
	 */
	private String getSdkKey(String sdkName) {

		String query = "select sdk_key from sdk where UPPER(sdk_name)= UPPER(#name)";
		Vector arg = new Vector<String>();
		arg.add(sdkName);

		Vector<DatabaseRecord> result = getQueryResult(query, arg);
		String sdk = null;

		if ((result != null) && (result.size() == 1)) {
			Number sdkKey = (Number) result.get(0).get("SDK_KEY");
			sdk = Integer.toString(sdkKey.intValue());
		} else {
			throw new RuntimeException("Can not find the data in SDK table!");
		}
		return sdk;
	}

}

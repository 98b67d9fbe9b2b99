/*
 * Sends requests to the SoD server's web service, with every parameter in the URL query string,
 * and reads a database through JDBC. Both use connection settings that intialize checks and stores
 * in the static properties object that every instance shares. Each query method builds an
 * authtoken query string, passes it with an action name to connectToUrl and reads the whole reply
 * into one string. Where structured data is needed, getXmlDoc cuts out the text between the
 * <ns:return> tags and getFeed parses it as an Atom feed with Abdera. populateDataSourceIdList
 * fills the static dsIdMap and dsTypeDuties tables that both simulation methods read, so the calls
 * must run in the order intialize, populateDataSourceIdList, then a simulation.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SoDEngineConnectionException;
import oracle.iam.grc.sod.scompregn.RegistrationQueryEngine;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.platform.Platform;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Category;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.parser.Parser;
import org.apache.abdera.parser.ParserOptions;

public class RESTUtilityImpl {

	/**
	 * Prefix used in the log messages of startSyncSimulation, getControlDetails and
	 * buildQueryString.
	 */
	public static String className = "RESTUtilityImpl";
	/**
	 * Maps an access type name to its access type id, both taken from the category attributes of
	 * the chosen datasource entry in populateDataSourceIdList. Both simulation methods read it to
	 * turn a duty type name into an id. It is static, so the entries are shared by all instances,
	 * and no method here clears it: a later population adds entries and overwrites equal keys.
	 */
	private static HashMap dsTypeDuties = new HashMap();
	/**
	 * Maps every datasource title in the server's datasource list to that entry's id string. The
	 * simulations look it up with the exact "Source Datastore Name" property, so the lookup is
	 * case-sensitive.
	 */
	private static HashMap dsIdMap = new HashMap();
	/**
	 * Static connection settings written by intialize and read by login, connectToUrl,
	 * getConnection and both simulations. Because it is static, a later intialize call changes the
	 * settings for every instance.
	 */
	private static Properties properties = new Properties();
	private SILContext silContext;
	/**
	 * GRC version sent by startSyncSimulation as the "version" parameter. intialize resets it to
	 * empty on each call and fills it only on the synchronous path, so after an asynchronous
	 * intialize it stays empty and buildQueryString then leaves the parameter out.
	 */
	private static String version = "";
	
	private static Logger logger = Logger
    .getLogger("Xellerate.JavaClient");


	/**
	 * Copies the connection keys from connParams into the static properties, then gets an auth
	 * token and returns it. When isSynch is true the token is the authtoken attribute of a
	 * category in the AuthorizeUtility reply feed, and otherwise it is the unwrapped Authenticate
	 * reply from login. Every exception inside the try is caught at the end and rethrown as a new
	 * SoDEngineConnectionException with the same message, including the ones thrown here for
	 * missing keys. Callers therefore see only that exception type for any failure.
	 */
	public String intialize(Map connParams, SILContext silCtx)
			throws SocketException, UnsupportedEncodingException, IOException,
			NoSuchAlgorithmException, SoDEngineConnectionException {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/intialize"
    ));
		String token = "";
		// Cleared first so that a version from an earlier call is not sent after an asynchronous
		// intialize, which never sets it.
		version = "";
		try {
			// A non-empty sodServerURL takes priority. Otherwise the URL is built later from
			// server, port and sslEnable.
			if ((connParams.get("sodServerURL") != null)
					&& (((String) connParams.get("sodServerURL")).length() != 0)) {
				properties.setProperty("sodServerURL", (String) connParams
						.get("sodServerURL"));
			} else {
				// Needed because properties is static: a URL stored by an earlier call would
				// otherwise override the server and port given now. In the opposite case the stale
				// server and port stay stored, but connectToUrl ignores them while a URL is
				// present.
				properties.remove("sodServerURL");
				if (connParams.get("server") != null) {
					properties.setProperty("server", (String) connParams
							.get("server"));
				} else {

					logger.error(
		                    LoggerMessages.getMessage(
		                            "ErrorMethodDebug",
		                            "RESTUtilityImpl/intialize",
                                    "SoD Server IP address info is missing"
                            ));
					
					throw new SoDEngineConnectionException(
							"SoD Server is missing from IT resource");
				}
				if (connParams.get("port") != null) {
					properties.setProperty("port", (String) connParams
							.get("port"));
				} else {
					logger.error(
		                    LoggerMessages.getMessage(
		                            "ErrorMethodDebug",
		                            "RESTUtilityImpl/intialize",
                                    "SoD Server port info is missing"
                            ));
					
					throw new SoDEngineConnectionException(
							"SoD Server Port is missing from IT resource");
				}
				
				// A missing sslEnable is only logged, not fatal. connectToUrl then sees null,
				// which is not "false", and builds an https URL.
				if (connParams.get("sslEnable") != null) {
					properties.setProperty("sslEnable",
							(String) connParams.get("sslEnable"));
				} else {
					logger.error(
		                    LoggerMessages.getMessage(
		                            "ErrorMethodDebug",
		                            "RESTUtilityImpl/intialize",
                                    "SoD Server SSL Enablement info is missing"
                            ));
				}
			}
			// The username, password, JDBC URL, database user, database password and source
			// datastore name are required in both the URL mode and the server/port mode. Each
			// missing one throws at once, so the keys checked after it are not stored in this
			// call.
			if (connParams.get("username") != null) {
				properties.setProperty("username", (String) connParams
						.get("username"));
			} else {
				logger.error(
	                    LoggerMessages.getMessage(
	                            "ErrorMethodDebug",
	                            "RESTUtilityImpl/intialize",
                                "SoD Server Login Username info is missing"
                        ));
				
				throw new SoDEngineConnectionException(
						"SoD Server username is missing from IT resource");
			}

			if (connParams.get("password") != null) {
				properties.setProperty("password", (String) connParams
						.get("password"));
			} else {
				logger.error(
	                    LoggerMessages.getMessage(
	                            "ErrorMethodDebug",
	                            "RESTUtilityImpl/intialize",
                                "SoD Server Login Password info is missing"
                        ));
				
				throw new SoDEngineConnectionException(
						"SoD Server password is missing from IT resource");
			}

			if (connParams.get("jdbcURL") != null) {
				properties.setProperty("jdbcURL", (String) connParams
						.get("jdbcURL"));
			} else {
				logger.error(
	                    LoggerMessages.getMessage(
	                            "ErrorMethodDebug",
	                            "RESTUtilityImpl/intialize",
                                "SoD Server JDBC URL info is missing"
                        ));
				
				throw new SoDEngineConnectionException(
						"SoD Server DB URL is missing from IT resource");
			}

			if (connParams.get("dbuser") != null) {
				properties.setProperty("dbuser", (String) connParams
						.get("dbuser"));
			} else {
				logger.error(
	                    LoggerMessages.getMessage(
	                            "ErrorMethodDebug",
	                            "RESTUtilityImpl/intialize",
                                "SoD Server DB User info is missing"
                        ));
				
				throw new SoDEngineConnectionException(
						"SoD Server DB User is missing from IT resource");
			}

			if (connParams.get("dbpassword") != null) {
				properties.setProperty("dbpassword", (String) connParams
						.get("dbpassword"));
			} else {
				logger.error(
	                    LoggerMessages.getMessage(
	                            "ErrorMethodDebug",
	                            "RESTUtilityImpl/intialize",
                                "SoD Server DB Password info is missing"
                        ));
				
				throw new SoDEngineConnectionException(
						"SoD Server DB Password is missing from IT resource");
			}

			// This name is the key that both simulations later look up in dsIdMap to get the
			// datasource id.
			if (connParams.get("Source Datastore Name") != null) {
				properties.setProperty(
						"Source Datastore Name",
						(String) connParams.get("Source Datastore Name"));
			} else {
				logger.error(
	                    LoggerMessages.getMessage(
	                            "ErrorMethodDebug",
	                            "RESTUtilityImpl/intialize",
                                "Source System info is missing in SoD Server"
                        ));
				
				throw new SoDEngineConnectionException(
						"SoD Server Datasource name is missing from IT resource");
			}
			// Kept on the instance; none of the methods shown here read it.
			this.silContext = silCtx;
			// The value is cast to Boolean and unboxed. A missing isSynch entry gives a
			// NullPointerException, which the outer catch turns into a
			// SoDEngineConnectionException.
			if ((Boolean) connParams.get("isSynch")) {
				logger.debug("Calling method: AuthorizeUtility/getAuthorizeResponse");

				AuthorizeUtility authUtil = new AuthorizeUtility();
				String response = authUtil.getAuthorizeResponse(connParams);
				// The AuthorizeUtility reply is unwrapped the same way as the web service replies:
				// the text between the <ns:return> tags, with &lt; turned back into <, is parsed
				// as a feed.
				String xmlDoc = getXmlDoc(response);
				Feed feed = getFeed(xmlDoc);
				List categories = feed.getCategories();
				HashMap privilegeAttributeMap = new HashMap();
				Iterator categoriesItr = categories.iterator();
				// Each category overwrites token, so the authtoken of the last category wins. A
				// feed with no categories leaves the empty string from the start of the method as
				// the result.
				while (categoriesItr.hasNext()) {
					Category category = (Category) categoriesItr.next();
					token = category.getAttributeValue("authtoken");
					logger.debug(
		                    LoggerMessages.getMessage(
		                            "ErrorMethodDebug",
		                            "RESTUtilityImpl/intialize",
                                    "Authtoken received"
                            ));
				}
				// The version comes from the system property. If the configuration service throws
				// SystemConfigurationServiceException, a fixed default version string is used
				// instead.
				if ((version == null) || (version.equalsIgnoreCase(""))) {
					logger.debug(
		                    LoggerMessages.getMessage(
		                            "ErrorMethodDebug",
		                            "RESTUtilityImpl/intialize",
                                    "Getting version from System Property 'SoD.GRC.Version'"
                            ));
					try {
						SystemConfigurationService systemConfigurationService = (SystemConfigurationService) Platform
								.getService(SystemConfigurationService.class);
						SystemProperty grcVersionProperty = systemConfigurationService
								.getSystemProperty("SoD.GRC.Version");
						version = grcVersionProperty.getPtyValue();
						logger.debug(
			                    LoggerMessages.getMessage(
			                            "ErrorMethodDebug",
			                            "RESTUtilityImpl/intialize",
	                                    "Version from Sytem Property: " + version
	                            ));
					} catch (SystemConfigurationServiceException e) {
						logger.debug(
			                    LoggerMessages.getMessage(
			                            "ErrorMethodDebug",
			                            "RESTUtilityImpl/intialize",
	                                    "Unable to get GRC version from GRC and from system property, hence setting version to 8.6.3"
	                            ));
						version = "8.6.3";
					}
				}
				// Second fallback: it covers a property that exists but holds a null or empty
				// value, and sets the same fixed default.
				if ((version == null) || (version.equalsIgnoreCase(""))) {
					logger.debug(
		                    LoggerMessages.getMessage(
		                            "ErrorMethodDebug",
		                            "RESTUtilityImpl/intialize",
                                    "Unable to get GRC version from GRC and from system property, hence setting version to 8.6.3"
                            ));
					version = "8.6.3";
				}
			} else {
				logger.debug("Calling method: getXmlDoc(login())");

				// Asynchronous path: the token is the raw text between <ns:return> and
				// </ns:return> in the Authenticate reply, with &lt; unescaped. It is not parsed as
				// a feed.
				token = getXmlDoc(login());
			}
		} catch (Exception e) {
			logger.error(
                    LoggerMessages.getMessage(
                            "ErrorMethodDebug",
                            "RESTUtilityImpl/intialize",
                            "Error connecting to SoD Engine : " + e.getMessage() +" : " + e.getCause() + " : "+e
                    ));
			
			throw new SoDEngineConnectionException(e.getMessage(), e);
		}
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/intialize"));

		return token;
	}

	/**
	 * Authenticates with the stored username and password and returns the whole reply body. Both
	 * values are URL-encoded as UTF-8. For example, the user name "a b" becomes "username=a+b",
	 * because URLEncoder writes a space as a plus sign. A null or empty value throws a
	 * RuntimeException before any network call is made.
	 */
	private String login() throws SocketException,
			UnsupportedEncodingException, IOException {

		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/login"
    ));
		StringBuffer response = new StringBuffer();

		String userName = properties.getProperty("username");

		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/login",
        "Username: " + userName));

		String password = properties.getProperty("password");
		String line = null;
		BufferedReader in;
		if ((userName == null) || (userName.length() == 0)) {
			throw new RuntimeException(
					"user name not specified in properties file");
		}
		if ((password == null) || (password.length() == 0)) {
			throw new RuntimeException(
					"password not specified in properties file");
		}

		String queryParams = new StringBuilder().append("username=")
				.append(URLEncoder.encode(userName, "UTF-8")).append("&")
				.append("password=")
				.append(URLEncoder.encode(password, "UTF-8")).toString();
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/login",
        "Calling method: connectToUrl"));

		in = connectToUrl("Authenticate", queryParams);

		try {
			// readLine strips the line terminators, so the lines are joined with no newline
			// between them. getXmlDoc only searches for tags, so the joining does not affect it.
			while ((line = in.readLine()) != null) {
				response.append(line);

			}
		} finally {
			// Closing in finally releases the connection stream even when reading fails partway.
			in.close();
		}
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/login"));

		return response.toString();
	}

	/**
	 * Fetches the datasource list for the token and returns it parsed as a feed. The raw reply
	 * goes through getXmlDoc and getFeed, so a reply without the <ns:return> wrapper fails during
	 * unwrapping rather than in parsing.
	 */
	private Feed setDataSourceListFeed(String token) throws SocketException,
			UnsupportedEncodingException, IOException, Exception {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/setDataSourceListFeed"));

		Feed datasourceListFeed = null;
		String datasourceListResponse =  getDataSourceListQuery(token);
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/setDataSourceListFeed",
        "datasourceListResponse: " + datasourceListResponse));

		String datasourceListXmlDoc = this.getXmlDoc(datasourceListResponse);
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/setDataSourceListFeed",
        "datasourceListXmlDoc: " + datasourceListXmlDoc));
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/setDataSourceListFeed",
        "Calling method: getFeed(datasourceListXmlDoc)"));

		datasourceListFeed = this.getFeed(datasourceListXmlDoc);

		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/setDataSourceListFeed"));

		return datasourceListFeed;

	}

	private static BufferedReader connectToUrl(String action, String queryParams)
			throws FileNotFoundException, IOException {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/connectToUrl"));

		BufferedReader in = null;
		String wsServer;
		String wsPort;
		String sslEnable;
		String connectionUrl = null;
		String serverURL = properties.getProperty("sodServerURL");
		// A non-empty configured URL is used as given, so server, port and sslEnable are not read
		// and not checked in that case.
		if ((serverURL != null) && (serverURL.length() != 0)) {
			connectionUrl = serverURL + "/";
		} else {
			wsServer = properties.getProperty("server");
			logger.debug(LoggerMessages.getMessage(
            "EnteredMethodDebug",
            "RESTUtilityImpl/connectToUrl",
            "Server: " + wsServer));
			wsPort = properties.getProperty("port");
			logger.debug(LoggerMessages.getMessage(
            "EnteredMethodDebug",
            "RESTUtilityImpl/connectToUrl",
            "Port: " + wsPort));
			
			sslEnable = properties.getProperty("sslEnable");
			logger.debug(LoggerMessages.getMessage(
            "EnteredMethodDebug",
            "RESTUtilityImpl/connectToUrl",
            "SSL Enable: " + sslEnable));


			// These checks only run in server/port mode. A missing value fails here with a
			// RuntimeException instead of producing a URL with an empty host or port.
			if ((wsServer == null) || (wsServer.length() == 0)) {
				throw new RuntimeException(
						"server not specified in properties file");
			}
			if ((wsPort == null) || (wsPort.length() == 0)) {
				throw new RuntimeException(
						"port not specified in properties file");
			}
			// Only the text "false", ignoring case, selects plain http. Null, "true" or any other
			// value selects https.
			if ("false".equalsIgnoreCase(sslEnable)) {
				connectionUrl = "http://" + wsServer + ":" + wsPort + "/ags/services/AGService/";
				logger.debug(LoggerMessages.getMessage(
                "EnteredMethodDebug",
                "RESTUtilityImpl/connectToUrl",
                "Connection URL: " + connectionUrl));
			} else {
				connectionUrl = "https://" + wsServer + ":" + wsPort + "/ags/services/AGService/";
				logger.debug(LoggerMessages.getMessage(
                "EnteredMethodDebug",
                "RESTUtilityImpl/connectToUrl",
                "Connection URL: " + connectionUrl));
			}
		}

		// queryParams is inserted as given, so callers must URL-encode every value before passing
		// it in.
		URL connectionWSUrl = new URL(
				new StringBuilder()
				.append(connectionUrl).append(action).append("?")
				.append(queryParams).toString());

		URLConnection connection = connectionWSUrl.openConnection();

		// Nothing is written to the connection's output. All parameters are already in the URL,
		// and only the input stream is read below.
		connection.setDoOutput(true);
		try {
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
		} catch (FileNotFoundException e) {

			logger.error(LoggerMessages.getMessage(
            "ErrorMethodDebug",
            "RESTUtilityImpl/connectToUrl",
            e.getMessage()), e);

			// read the error body of the HTTP response instead
			InputStream err = ((HttpURLConnection) connection)
					.getErrorStream();
			// Without an error body there is nothing to return, so the original exception goes to
			// the caller.
			if (err == null) {
				throw e;
			}
			in = new BufferedReader(new InputStreamReader(err, "UTF-8"));
		}

		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/connectToUrl"));

		return in;
	}

	/**
	 * Parses an Atom document held in a string and returns its root as a Feed. The parser comes
	 * from the Abdera instance returned by AbderaCreator.getInstance. The options below are set as
	 * the parser's defaults, so they also apply to any later parse made with the same parser
	 * object.
	 */
	public Feed getFeed(String response) throws Exception {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getFeed"));

		Parser parser = null;
		try {
			Abdera abdera = AbderaCreator.getInstance();

			parser = abdera.getParser();

		} catch (RuntimeException e) {

			// A RuntimeException while getting Abdera or its parser is logged and rethrown
			// unchanged; other failures propagate without this log.
			logger.error(LoggerMessages.getMessage(
            "ErrorMethodDebug",
            "RESTUtilityImpl/getFeed",
            e.getMessage()), e);

			throw e;
		}
		ParserOptions options = parser.getDefaultParserOptions();
		// Charset detection is turned off and UTF-8 is fixed, which matches the reader that
		// connectToUrl opens with UTF-8 over the reply.
		options.setAutodetectCharset(false);
		options.setCharset("utf8");

		// The input is kept as it arrives: restricted characters are not filtered, whitespace is
		// not preserved and no parse filter is applied.
		options.setFilterRestrictedCharacters(false);
		options.setMustPreserveWhitespace(false);
		options.setParseFilter(null);

		parser.setDefaultParserOptions(options);

		Document<Feed> doc = parser.parse(new StringReader(response));

		// The cast needs a feed root element. A document whose root is, for example, a single
		// entry throws ClassCastException here.
		Feed feed = (Feed) doc.getRoot();
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/getFeed"));
		return feed;
	}

	/**
	 * Returns the text between the first <ns:return> and the first </ns:return> of the reply, with
	 * every &lt; turned back into <. For example, "..<ns:return>&lt;feed>x&lt;/feed></ns:return>"
	 * gives "<feed>x</feed>". Only &lt; is unescaped; &gt; and other entities stay as they are. A
	 * reply without the closing tag makes endIndex -1, and subSequence then throws
	 * StringIndexOutOfBoundsException.
	 */
	public  String getXmlDoc(String response) {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getXmlDoc"));
		// If the opening tag is absent, indexOf returns -1, so the cut below starts at character
		// 10 of the reply rather than failing.
		int beginIndex = response.indexOf("<ns:return>");
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getXmlDoc",
        "BeginIndex: " + beginIndex));
		int endIndex = response.indexOf("</ns:return>");
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getXmlDoc",
        "EndIndex: " + endIndex));
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getXmlDoc",
        "Response:" + response.toString()));

		// 11 is the length of "<ns:return>"
		String xmlDoc = (String) response.subSequence(beginIndex + 11,
				endIndex);
		// replaceAll takes a regular expression, but "&lt;" contains no special characters, so the
		// call acts as a plain text replacement.
		xmlDoc = xmlDoc.replaceAll("&lt;", "<");
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getXmlDoc",
        "XML Doc: " + xmlDoc));
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/getXmlDoc"));

		return xmlDoc;
	}

	/**
	 * Calls the DataSourceListQuery action with the URL-encoded token and returns the reply body
	 * as it arrives. A reply starting with "Invalid" is still returned, and the caller passes it
	 * to getXmlDoc and getFeed.
	 */
	private String getDataSourceListQuery(String token) throws SocketException,
			UnsupportedEncodingException, IOException {

		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getDataSourceListQuery"));
		String errorMsg = null;
		String line = null;
		BufferedReader in;

		StringBuffer response = new StringBuffer();

		String queryParams = "authtoken="
				+ URLEncoder.encode(token, "UTF-8");

		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getDataSourceListQuery",
        "queryParams submit"));
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getDataSourceListQuery",
        "Calling Method: connectToUrl"));

		in = connectToUrl("DataSourceListQuery", queryParams);

		try {
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
		} finally {
			in.close();
		}
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getDataSourceListQuery",
        "DataSourceListQuery response:" + response.toString()));

		if (response.toString().startsWith("Invalid")) {
			errorMsg = response.toString();
		}
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/getDataSourceListQuery"));

		return response.toString();
	}

	/**
	 * Looks up orig_id in laa_access for rows whose display_name equals dutyName. The value is
	 * passed as a bind parameter, so it is not pasted into the SQL text. Every row is stored under
	 * the same key, so only the last row's orig_id survives. For example, two rows with orig_id
	 * "A1" and "A2" give [{dutyName=A2}]. The result list therefore holds either no map or exactly
	 * one.
	 */
	public  ArrayList getAccessOrigId(HashMap map, String dutyName)
			throws SQLException, SILInfrastructureException {

		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAccessOrigId"));
		ArrayList origIdMapList = new ArrayList();
		HashMap origIdMap = new HashMap();
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		String select = "SELECT orig_id FROM laa_access WHERE display_name = ?";
		try {
			// A new connection from getConnection is opened for each call and closed in the
			// finally block below.
			con = getConnection();
			ps = con.prepareStatement(select);
			ps.setString(1, dutyName);
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/getAccessOrigId",
	        "Executing Query: SELECT orig_id FROM laa_access WHERE display_name ="+ dutyName));
			
			rs = ps.executeQuery();
			while ((rs != null) && (rs.next())) {
				String name1 = dutyName;
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/getAccessOrigId",
		        "Retrieved value"+name1));
				
				origIdMap.put(dutyName, rs.getString("orig_id"));
			}

			// The map is added only when at least one row matched, so "no match" shows up as an
			// empty list rather than a list holding an empty map.
			if (origIdMap.size() > 0) {
				origIdMapList.add(origIdMap);
			}
		} catch (SQLException e) {
			
				logger.error(LoggerMessages.getMessage(
	            "ErrorMethodDebug",
	            "RESTUtilityImpl/createDummyUser",
	            e.getMessage()), e);
                throw e;
        } catch(SILInfrastructureException e){
        	logger.error(LoggerMessages.getMessage(
		            "ErrorMethodDebug",
		            "RESTUtilityImpl/createDummyUser",
		            e.getMessage()), e);
            throw e;
        }
		finally {
			// The result set, statement and connection are closed in that order. An SQLException
			// from closing is rethrown from finally and so replaces any exception that is already
			// propagating.
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				
				logger.error(LoggerMessages.getMessage(
	                    "ErrorMethodDebug",
	                    "RESTUtilityImpl/createDummyUser",
	                    e.getMessage()), e);
	                throw e;
			}
		}
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/getAccessOrigId"));

		return (ArrayList) origIdMapList;
	}

	/**
	 * Opens a new JDBC connection from the stored jdbcURL, dbuser and dbpassword, and the caller
	 * must close it. The driver class is loaded by name first. If it is not found, the
	 * ClassNotFoundException is wrapped in a SILInfrastructureException. Before intialize has
	 * stored these keys, the lookups return null and the connection attempt fails with an
	 * SQLException.
	 */
	public Connection getConnection() throws SILInfrastructureException,
			SQLException {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getConnection"));
		Connection con = null;
		
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");

			con = DriverManager.getConnection(
					properties.getProperty("jdbcURL"), properties
							.getProperty("dbuser"), properties
							.getProperty("dbpassword"));
		} catch (ClassNotFoundException e) {
			
			logger.error(LoggerMessages.getMessage(
                    "ErrorMethodDebug",
                    "RESTUtilityImpl/getConnection",
                    e.getMessage()), e);
                throw new SILInfrastructureException(e.getMessage(), e);
			
		} catch (SQLException e) {
			
			logger.error(LoggerMessages.getMessage(
                    "ErrorMethodDebug",
                    "RESTUtilityImpl/getConnection",
                    e.getMessage()), e);
            throw e;
		}
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/getConnection"));

		return con;
	}

	/**
	 * Fills the static lookup tables from the server's datasource list. The first pass records
	 * every datasource title with its id in dsIdMap. The second pass looks at entries whose title
	 * equals dataSourceName, ignoring case, and records each category's accesstypename with its
	 * accesstypeid in dsTypeDuties. For example, a category with accesstypename "Role" and
	 * accesstypeid "5" adds Role=5. A null dataSourceName adds no access types, and titles that
	 * differ only in case are all merged into the same map.
	 */
	public void populateDataSourceIdList(String sessionToken,
			String dataSourceName) throws SocketException,
			UnsupportedEncodingException, IOException, Exception {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/populateDataSourceIdList"));
		Feed datasourceListFeed = setDataSourceListFeed(sessionToken);


		List entries = datasourceListFeed.getEntries();


		Iterator entriesItr = entries.iterator();
		while (entriesItr.hasNext()) {
			Entry entry = (Entry) entriesItr.next();


			// The key is the exact title as sent. The simulations later look up the "Source
			// Datastore Name" property with exact case, so that property must match a title letter
			// for letter.
			dsIdMap.put(entry.getTitle(), entry.getId().toString());
		}
		// A fresh iterator is needed because the first pass used up the previous one.
		entriesItr = entries.iterator();
		while (entriesItr.hasNext()) {
			Entry entry = (Entry) entriesItr.next();
			String title = entry.getTitle();
			if ((dataSourceName != null)
					&& (dataSourceName.equalsIgnoreCase(title))) {
				List categories = entry.getCategories();
				HashMap privilegeAttributeMap = new HashMap();
				Iterator categoriesItr = categories.iterator();
				while (categoriesItr.hasNext()) {
					Category category = (Category) categoriesItr.next();
					String accesstypeid = category
							.getAttributeValue("accesstypeid");
					logger.debug(LoggerMessages.getMessage(
                    "EnteredMethodDebug",
                    "RESTUtilityImpl/populateDataSourceIdList",
                    "Access Type ID: " + accesstypeid));
					
					String accesstypename = category
							.getAttributeValue("accesstypename");
					logger.debug(LoggerMessages.getMessage(
                    "EnteredMethodDebug",
                    "RESTUtilityImpl/populateDataSourceIdList",
                    "Access Type Name: " + accesstypename));
					
					// A duplicate access type name overwrites the earlier id, so the last category
					// with that name wins.
					dsTypeDuties.put(accesstypename, accesstypeid);
				}


			}
		}
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/populateDataSourceIdList",
        "dsTypeDuties\t" + dsTypeDuties));
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/populateDataSourceIdList",
        "Done\t"));
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/populateDataSourceIdList",
        "Outer dsIdMap\t" + dsIdMap));
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/populateDataSourceIdList"));

	}
	
	/**
	 * Unwraps a raw reply with getXmlDoc, parses it with getFeed and returns the feed's entries.
	 */
	public List getEntries(String response) throws Exception {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getEntries"));

		String token = getXmlDoc(response);

		Feed feed = getFeed(token);

		List entries = feed.getEntries();
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        "RESTUtilityImpl/getEntries"));
		return entries;
	}
	
	/**
	 * Fetches the rule identified by policyId through the PolicyQuery action and returns a list
	 * holding at most one map. The map has the type, version, priority, description and expression
	 * attributes of the first feed entry. An empty feed gives an empty list. A null or empty
	 * policyId sends only the authtoken, and the first entry of the reply is used. A null or empty
	 * token throws before any request is made.
	 */
	public  List getPolicyDetails(String policyId, String sessionToken) throws SocketException,
			UnsupportedEncodingException, IOException, Exception {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getPolicyDetails"));
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getPolicyDetails",
        "Getting Policy Details for Policy Id: " + policyId));
		
		if ((sessionToken == null) || (sessionToken.length() == 0))
			throw new RuntimeException(
					"session token not specified in properties file");


		String errorMsg = null;
		String line = null;
		BufferedReader in1;
		StringBuffer response = new StringBuffer();


		String queryParams = "authtoken=" + URLEncoder.encode(sessionToken, "UTF-8");
		String printQueryParams = "";
		if ((policyId != null) && (policyId.length() > 0)) {
			queryParams = queryParams + "&ruleIds="
					+ URLEncoder.encode(policyId, "UTF-8");
			printQueryParams = printQueryParams + "&ruleIds="
					+ URLEncoder.encode(policyId, "UTF-8");
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/getPolicyDetails",
	        "Query Parameters:" + printQueryParams));		
	}
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getPolicyDetails",
        "Query Parameters:" + printQueryParams));		

		
		in1 = connectToUrl("PolicyQuery", queryParams);
		

		try {
			while ((line = in1.readLine()) != null) {
				response.append(line);
			}
		} finally {
			in1.close();
		}
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getPolicyDetails",
        "Policy details:" + response.toString()));

		// on error, retry with the lower-case "ruleids" parameter name
		if (getAttributeValue(response.toString(), "<error", "</error>") != null) {
			errorMsg = response.toString();
			logger.debug(LoggerMessages.getMessage(
			        "EnteredMethodDebug",
			        "RESTUtilityImpl/getPolicyDetails",
			        "Error Message:" + errorMsg));		

			queryParams = "authtoken=" + URLEncoder.encode(sessionToken, "UTF-8");
			printQueryParams = "";
			if ((policyId != null) && (policyId.length() > 0)) {
				queryParams = queryParams + "&ruleids="
						+ URLEncoder.encode(policyId, "UTF-8");
				printQueryParams = printQueryParams + "&ruleids="
						+ URLEncoder.encode(policyId, "UTF-8");
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/getPolicyDetails",
		        "Query Parameters:" + printQueryParams));		

			}

			in1 = connectToUrl("PolicyQuery", queryParams);	

			// The first reply is thrown away, so only the second reply is parsed below, whatever
			// it contains.
			response = new StringBuffer();
			try {
				while ((line = in1.readLine()) != null) {
					response.append(line);
				}
			} finally {
				in1.close();
			}
		}
		String policyDetailsXmlDoc = getXmlDoc(response.toString());
		
		Feed policyDetailsFeed = getFeed(policyDetailsXmlDoc);

		List entries = policyDetailsFeed.getEntries();
		Iterator entriesItr = entries.iterator();
		// Only the first entry is read; any further entries in the feed are ignored.
		if (!entriesItr.hasNext()) {
			return new ArrayList();
		}
		Entry entry = (Entry) entriesItr.next();
		List result = new ArrayList();
		Map policyDetails = new HashMap();
		// These are attributes on the entry element itself, read through Abdera's
		// getAttributeValue. An attribute that is missing gives a null value in the map.
		policyDetails.put("type", entry.getAttributeValue("type"));

		policyDetails.put("version", entry.getAttributeValue("version"));
		policyDetails.put("priority", entry.getAttributeValue("priority"));
		policyDetails.put("description", entry.getAttributeValue("description"));
		policyDetails.put("expression", entry.getAttributeValue("expression"));

		result.add(policyDetails);
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        "RESTUtilityImpl/getPolicyDetails"));
		
		return result;
	}
	
	
	/**
	 * Sends the ConflictListQuery action for an analysis id and returns the raw reply body without
	 * unwrapping it. A null or empty reference leaves out the id parameter, and a null or empty
	 * token throws a RuntimeException.
	 */
	public String getAnalysisResult(String reference, String sessionToken ) throws SocketException, UnsupportedEncodingException, IOException{
	
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisResult"));
		
		String analysisId = reference;
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisResult",
        "Analysis ID: "+analysisId));		

		String errorMsg = null;

		if ((sessionToken == null) || (sessionToken.length() == 0)) {
			throw new RuntimeException(
					"session token not specified in properties file");
		}


		String line = null;
		BufferedReader in;
		StringBuffer response = new StringBuffer();
		String queryParams = "authtoken=" + URLEncoder.encode(sessionToken, "UTF-8");
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisResult",
        "Generating Query Parameters "));		

	
		String printQueryParams = "";
		if ((analysisId != null) && (analysisId.length() > 0)) {
			queryParams = queryParams + "&id="
					+ URLEncoder.encode(analysisId, "UTF-8");
			printQueryParams = printQueryParams + "&id="
					+ URLEncoder.encode(analysisId, "UTF-8");
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/getAnalysisResult",
	        "Query Parameters: "+ printQueryParams));		

			}		
	
		in = connectToUrl("ConflictListQuery", queryParams);
	
		try {
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
		} finally {
			in.close();
		}
		
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisResult",
        "Conflicts: "+response.toString()));		

		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        "RESTUtilityImpl/getAnalysisResult"));
		
		return response.toString();
	}
	
	/**
	 * Takes a value out of the raw reply by searching text. It skips the attribute text plus one
	 * more character, cuts at </ns:return>, cuts again at closingTag and drops the final
	 * character. For example, "<ns:return>name=abc,/></ns:return>" with attribute "name" and
	 * closingTag "/>" gives "abc,", which becomes "abc". Unlike getAttributeValue, a missing
	 * closingTag, or one found right at the start of the cut, throws
	 * StringIndexOutOfBoundsException instead of returning null.
	 */
	public String getAttributeValueFromConflict(String response, String attribute, String closingTag){
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValueFromConflict"));
		
		int beginIndex = response.indexOf(attribute);
		int length = attribute.length();
		int endIndex = response.indexOf("</ns:return>");
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValueFromConflict",
        "Response: "+ response.toString()));		

		
		String xmlDoc = (String) response.subSequence(beginIndex + length+1, endIndex);
		int closingtagIndex = xmlDoc.indexOf(closingTag);
		String valueWithComma = (String) xmlDoc.subSequence(0, closingtagIndex); 
		String value = (String) xmlDoc.subSequence(0, valueWithComma.length()-1); 
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValueFromConflict",
        "Value: "+ value));		

					
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        "RESTUtilityImpl/getAttributeValueFromConflict"));
		
		return value;
		
		
	}
	/**
	 * Cuts out the text between the first <ns:return> and </ns:return> and unescapes &lt;, just as
	 * getXmlDoc does, but logs less. It has the same failure when the closing tag is missing.
	 */
	public String getSessionToken(String response){
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getSessionToken"));
		
		int beginIndex = response.indexOf("<ns:return>");
		int endIndex = response.indexOf("</ns:return>");
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getSessionToken",
        "Response: "+ response.toString()));		

		
		String xmlDoc = (String) response.subSequence(beginIndex + 11, endIndex);
		xmlDoc = xmlDoc.replaceAll("&lt;", "<");
				
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        "RESTUtilityImpl/getSessionToken"));
		
		return xmlDoc;
		
		
	}
	
	/**
	 * Sends the AnalysisSummaryQuery action and turns the reply into a completion figure with only
	 * two possible values: "100.0" when the status value starts with COMPLETED, and "0.0"
	 * otherwise, including when no status is found. No partial percentages are produced.
	 */
	public String getAnalysisStatus(String reference, String sessionToken) throws SocketException, UnsupportedEncodingException, IOException {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisStatus"));		
		
		String analysisId = reference;
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisStatus",
        "Analysis ID: "+analysisId));		

		if ((sessionToken == null) || (sessionToken.length() == 0)) {
			throw new RuntimeException(
					"session token not specified in properties file");
		}

		String errorMsg = null;

		String line = null;
		BufferedReader in;
		StringBuffer response = new StringBuffer();


		String queryParams = "authtoken=" + URLEncoder.encode(sessionToken, "UTF-8");
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisStatus",
        "Generating Query Parameters "));		

		
		
		String printQueryParams = "";
		if ((analysisId != null) && (analysisId.length() > 0)) {
			queryParams = queryParams + "&id="
					+ URLEncoder.encode(analysisId, "UTF-8");
			printQueryParams = printQueryParams + "&id="
					+ URLEncoder.encode(analysisId, "UTF-8");
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/getAnalysisStatus",
	        "Query Parameters: "+ printQueryParams));		

				}		

		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisStatus",
        "Calling Method: connectToUrl"));		

		in = connectToUrl("AnalysisSummaryQuery", queryParams);	

		try {
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
		} finally {
			in.close();
		}
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAnalysisStatus",
        "Analysis progress data:"+response.toString()));		

		if (response.toString().startsWith("Invalid")) {
			errorMsg = response.toString();
		}
		
		
		
		String percentcomplete = "0.0";
		// Worked trace: for status="COMPLETED" />, the search skips "status=" and the opening
		// quote, cuts at "/>" to get COMPLETED followed by a quote and a space, and drops those
		// two characters to leave COMPLETED. The trace depends on exactly one character sitting
		// between the closing quote and "/>".
		String status = getAttributeValue(response.toString(),"status=", "/>");
		if(status != null && status.startsWith("COMPLETED")) 
			percentcomplete = "100.0";
		
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        "RESTUtilityImpl/getAnalysisStatus"));
		
		return percentcomplete;
	}
	
	/**
	 * Reads one value from the raw reply by character positions rather than by parsing. It starts
	 * one character after the end of the first match of attribute, cuts at the first </ns:return>,
	 * then cuts at closingTag and drops the last two characters. For example, analysisid="123" />
	 * with attribute "analysisid=" gives "123". The method returns null when closingTag is absent
	 * or sits right at the start of the cut. A reply without </ns:return> throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getAttributeValue(String response, String attribute, String closingTag){
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValue"));		


		// When attribute is not found, beginIndex is -1, so the cut starts at attribute.length()
		// characters into the reply and the search for closingTag still runs over the rest.
		int beginIndex = response.indexOf(attribute);
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValue",
        "Begin Index: "+beginIndex));
		
		int length = attribute.length();
		int endIndex = response.indexOf("</ns:return>");
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValue",
        "End Index: "+endIndex));
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValue",
        "Response"+response.toString()));
		
		
		
		
		String xmlDoc = (String) response.subSequence(beginIndex + length+1, endIndex);
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValue",
        "XML Doc: "+xmlDoc));

		
		int closingtagIndex = xmlDoc.indexOf(closingTag);
		String valueWithComma = null;
		String value = null;
		// The test is "> 0", not ">= 0", so a closing tag found directly at the start of the cut
		// also counts as not found. That check also keeps the "- 2" below from going negative in
		// every case except a closing tag at index 1.
		if(closingtagIndex > 0) {
		valueWithComma = (String) xmlDoc.subSequence(0, closingtagIndex); 
		value = (String) xmlDoc.subSequence(0, valueWithComma.length()-2); 
		}
		
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/getAttributeValue",
        "Value: "+ value));		

					
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        "RESTUtilityImpl/getAttributeValue"));
		
		return value;
		
	}
	

	
	/**
	 * Starts one asynchronous analysis per input and returns one reference per input, in the same
	 * order. A reference id of "-1" together with a message marks an input that the server
	 * rejected. The method is static and synchronized, so concurrent callers run one at a time,
	 * and each call first waits one second. It depends on dsTypeDuties and dsIdMap having been
	 * filled by populateDataSourceIdList, and on the Source Datastore Name stored by intialize.
	 */
	public static synchronized AsynchAnalysisReference[] startAsyncSimulation(
			SoDAnalysisInput[] soDAnalysisInput, String sessionToken)  throws SILRegistrationException,
            SILInfrastructureException, IOException, SQLException, ClassNotFoundException
	{	
		
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException exe) {}

		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/startAsyncSimulation"));		
		// One slot per input. Every slot is assigned in the loop, so a call that returns normally
		// has no null slots, and zero inputs give an empty array with no request sent.
		AsynchAnalysisReference[] asynchAnalysisReferenceOAACG80Array = new AsynchAnalysisReference[soDAnalysisInput.length];
		StringBuffer response = new StringBuffer();
		String errorMsg = "";

		for (int i = 0; i < soDAnalysisInput.length; i++) {
			Duty[] dutyList = null;
			
			StringBuffer userKeys = new StringBuffer();
			StringBuffer userValues = new StringBuffer();


			// Duties given directly on the input take priority. The user branch is used only when
			// there are none, and only that branch fills userKeys and userValues.
			if ((soDAnalysisInput[i].getDuties() != null) && (soDAnalysisInput[i].getDuties().length != 0) ) {
			
				dutyList = soDAnalysisInput[i].getDuties();
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Size of Duty List: "+dutyList.length));			

			}
			
			else	{

			Attribute[] userAttrs = soDAnalysisInput[i].getUser().getAttributes();
			int usrArrayLimit = userAttrs.length;
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/startAsyncSimulation",
	        "Number of User Attributes:"+usrArrayLimit));			

			for (int u = 0; u < usrArrayLimit; u++) {
				String value = userAttrs[u].getValue();
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "User Attribute "+u+": "+value));			

				// Attributes with a null or empty value are skipped, so the keys and values stay
				// aligned one to one. For example, name=jo and dept empty give userkeys "name" and
				// uservalues "jo".
				if ((value != null) && (!"".equals(value))) {
					userKeys.append(userAttrs[u].getName());
					userKeys.append(",");
					userValues.append(value);
					userValues.append(",");
				}
			}
			
			// Removes the single trailing comma. Both buffers gain their commas together, so
			// checking userKeys is enough for both.
			if (userKeys.lastIndexOf(",") >= 0) {
				userKeys.deleteCharAt(userKeys.lastIndexOf(","));
				userValues.deleteCharAt(userValues.lastIndexOf(","));
			}
			
			dutyList = soDAnalysisInput[i].getUser().getDutyList();
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/startAsyncSimulation",
	        "Size of Duty List: "+dutyList.length));			

			}
			
		
			// This check runs inside the loop after the duties are gathered, so an empty token
			// fails on the first input before any request is sent.
			if ((sessionToken == null) || (sessionToken.length() == 0)) {
				throw new RuntimeException(
						"session token not specified in properties file");
			}

			StringBuffer accessOrigIds = new StringBuffer();
			StringBuffer accessTypeIds = new StringBuffer();
			StringBuffer accessDSIds = new StringBuffer();
			String ruleIds = "";
			asynchAnalysisReferenceOAACG80Array[i] = new AsynchAnalysisReference();

			String line = null;
			BufferedReader in;

			StringBuffer analysisDataHTML = new StringBuffer();
			int dutyLength = 0;

			// Worked trace: duty D1 has values A and B with type Role, and duty D2 has value C
			// with type Resp. With dsTypeDuties {Role=5}, dsIdMap {HR=9} and Source Datastore Name
			// HR, the lists become accessorigids "A,B,C", accesstypeids "5" and
			// accessdatasourceids "9,9". The three lists are counted differently: one entry per
			// non-empty attribute value, one per duty whose type is known, and one per duty.
			for (int d = 0; d < dutyList.length; d++) {

				Attribute[] dutyAttrs = dutyList[d].getAttributes();

				for (int di = 0; di < dutyAttrs.length; di++) {
					

						if (dutyAttrs[di] != null) {
							String value = dutyAttrs[di].getValue();
							logger.debug(LoggerMessages.getMessage(
					        "EnteredMethodDebug",
					        "RESTUtilityImpl/startAsyncSimulation",
					        "Duty assigned: "+value));			

							if ((value != null) && (!"".equals(value))) {
								accessOrigIds.append(value);
								accessOrigIds.append(",");
								dutyLength++;
							}
						}
												
					
				}

				String accessTypeName = dutyList[d].getDutyType().getName();

				
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Access Type Name: "+accessTypeName));			

				// An unknown duty type is only logged and adds nothing, so accesstypeids can be
				// shorter than the number of duties.
				if (dsTypeDuties.get(accessTypeName) != null) {
					accessTypeIds.append((String) dsTypeDuties.get(
							accessTypeName));
					
					accessTypeIds.append(",");
				} else {
					
					logger.debug(LoggerMessages.getMessage(
			        "EnteredMethodDebug",
			        "RESTUtilityImpl/startAsyncSimulation",
			        "Duty Type of '"+accessTypeName+"' is not present"));			

				}
				
				
				RegistrationQueryEngine regQEngine = RegistrationQueryEngine.getInstance(null);
				// Called for each duty's source datastore registration id; what it returns is not
				// kept.
				regQEngine.getSystemContextAndType(dutyList[d].getSourceDatastoreContextRegID());

				if (properties.getProperty("Source Datastore Name") != null) {
					logger.debug(LoggerMessages.getMessage(
			        "EnteredMethodDebug",
			        "RESTUtilityImpl/startAsyncSimulation",
			        "Getting the Source Datastore Name from the SoD Server IT Resource"));			

					// When the name has no entry in dsIdMap, the lookup gives null, and
					// StringBuffer.append writes the text "null" into the list.
					accessDSIds.append((String) dsIdMap.get(properties
							.getProperty("Source Datastore Name")));
					
				} else {
					logger.debug(LoggerMessages.getMessage(
			        "EnteredMethodDebug",
			        "RESTUtilityImpl/startAsyncSimulation",
			        "Source Datastore Name from the sourcesystem type parameter is null"));			

				}

				// The comma is added for every duty, even when no id was written, so each duty
				// still takes one position in the list.
				accessDSIds.append(",");
			}

			// Each list is built with a trailing comma, and this removes it before the list is
			// encoded.
			if (accessOrigIds.lastIndexOf(",") >= 0) {
				accessOrigIds.deleteCharAt(accessOrigIds.lastIndexOf(","));
			}
			if (accessTypeIds.lastIndexOf(",") >= 0) {
				accessTypeIds.deleteCharAt(accessTypeIds.lastIndexOf(","));				
			}
			if (accessDSIds.lastIndexOf(",") >= 0) {
				accessDSIds.deleteCharAt(accessDSIds.lastIndexOf(","));
			}
			
			String queryParams = "authtoken="+ URLEncoder.encode(sessionToken, "UTF-8");
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/startAsyncSimulation",
	        "Generating Query Params "));			

			// All six parameters are always sent. An empty list is sent as "name=" with nothing
			// after it, while a non-empty list is URL-encoded, so its commas go out as %2C.
			String printQueryParams = "";
			if ((userKeys != null) && (userKeys.length() > 0)) {
				queryParams = queryParams + "&userkeys="
						+ URLEncoder.encode(userKeys.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&userkeys="
						+ URLEncoder.encode(userKeys.toString(), "UTF-8");
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			

				
			}

			else{
				queryParams = queryParams + "&userkeys=";
				printQueryParams = printQueryParams + "&userkeys=";
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			

			}
			if ((userValues != null) && (userValues.length() > 0)) {
				queryParams = queryParams + "&uservalues="
						+ URLEncoder.encode(userValues.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&uservalues="
						+ URLEncoder.encode(userValues.toString(), "UTF-8");
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			

			}
			else{
				queryParams = queryParams + "&uservalues=";
				printQueryParams = printQueryParams + "&uservalues=";
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			
			}
			if ((accessOrigIds != null) && (accessOrigIds.length() > 0)) {
				queryParams = queryParams + "&accessorigids="
						+ URLEncoder.encode(accessOrigIds.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&accessorigids="
						+ URLEncoder.encode(accessOrigIds.toString(), "UTF-8");
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			

			}
			else{
				queryParams = queryParams + "&accessorigids=";
				printQueryParams = printQueryParams + "&accessorigids=";
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			
			}
			if ((accessTypeIds != null) && (accessTypeIds.length() > 0)) {
				queryParams = queryParams + "&accesstypeids="
						+ URLEncoder.encode(accessTypeIds.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&accesstypeids="
						+ URLEncoder.encode(accessTypeIds.toString(), "UTF-8");
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			

			}
			else{
				queryParams = queryParams + "&accesstypeids=";
				printQueryParams = printQueryParams + "&accesstypeids=";
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			
			}
			if ((accessDSIds != null) && (accessDSIds.length() > 0)) {
				queryParams = queryParams + "&accessdatasourceids="
						+ URLEncoder.encode(accessDSIds.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&accessdatasourceids="
						+ URLEncoder.encode(accessDSIds.toString(), "UTF-8");
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			

			}

			else{
				queryParams = queryParams + "&accessdatasourceids=";
				printQueryParams = printQueryParams + "&accessdatasourceids=";
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			
			}
			// ruleIds is set to the empty string above and never changed, so this branch always
			// sends an empty ruleIds parameter.
			if ((ruleIds != null) && (ruleIds.length() > 0)) {
				queryParams = queryParams + "&ruleIds="
						+ URLEncoder.encode(ruleIds, "UTF-8");
				printQueryParams = printQueryParams + "&ruleIds="
						+ URLEncoder.encode(ruleIds, "UTF-8");
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			

			}

			else{
				queryParams = queryParams + "&ruleIds=";
				printQueryParams = printQueryParams + "&ruleIds=";
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Query Params: "+printQueryParams));			
			}
			
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/startAsyncSimulation",
	        "Query Params: "+printQueryParams));			

			// The response buffer is shared across inputs, so it is emptied before each request;
			// otherwise replies would pile up on top of each other.
			response.setLength(0);
			in = connectToUrl("StartAsyncSimulation",queryParams);
			try {
				while ((line = in.readLine()) != null) {
					response.append(line);
				}
			} finally {
				in.close();
			}
			logger.debug(LoggerMessages.getMessage(
	        "EnteredMethodDebug",
	        "RESTUtilityImpl/startAsyncSimulation",
	        "StartAsyncSimulation response:"+response.toString()));			

			// A reply starting with "Invalid" is only logged here. Whether the reference becomes
			// "-1" is decided by the </error> test below.
			if (response.toString().startsWith("Invalid")) {
				errorMsg = response.toString();
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Error Message:"+errorMsg));			

			}
			if (getAttributeValue(response.toString(), "<error", "</error>") != null) {
				errorMsg = response.toString();
				logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        "RESTUtilityImpl/startAsyncSimulation",
		        "Error Message:"+errorMsg));			

				// The message comes from the same position-based cut, starting one character past
				// "<message" and ending at </message>.
				asynchAnalysisReferenceOAACG80Array[i].setMessage(getAttributeValue(response.toString(), "<message", "</message>"));
				asynchAnalysisReferenceOAACG80Array[i].setReferenceId("-1");
			}
			else{
				// The reference id is the value of the analysisid attribute, read with the same
				// two-character trim as the status value. If the attribute is missing, the result
				// may be null or text cut from elsewhere in the reply.
				asynchAnalysisReferenceOAACG80Array[i].setReferenceId(getAttributeValue(response.toString(), "analysisid=", "/>"));
			}
			
		}
		
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/startAsyncSimulation"));			

	
		return asynchAnalysisReferenceOAACG80Array;
	}
	
	/**
	 * Runs one fixed INSERT into LAA_USER on a new connection, commits it and returns the user id
	 * used in that row. Each call runs the same insert again. Any error while running or closing
	 * is logged and rethrown, and close failures are rethrown from finally.
	 */
	public String createDummyUser(
			) throws 
	 SILInfrastructureException, SQLException {
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/createDummyUser"));			
		Statement stmt = null;
		Connection con = null;
		String query = "Insert into LAA_USER values (10,'FIN115',' ','unknown-FIN115','FIN115@mail.example','FND_USR','1002111',1,0)";
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        "RESTUtilityImpl/createDummyUser",
        "Query: "+query));			
		
		
		try {
			
			
			con = getConnection();
			stmt = con.createStatement();
			stmt.executeUpdate(query);
			// The insert is committed on this connection before it is closed.
			con.commit();

		} catch (SQLException e) {

			logger.error(LoggerMessages.getMessage(
	        "ErrorMethodDebug",
	        "RESTUtilityImpl/createDummyUser",
	        e.getMessage()), e);
            throw e;
			
		}catch (SILInfrastructureException e) {
						
				logger.error(LoggerMessages.getMessage(
	                    "ErrorMethodDebug",
	                    "RESTUtilityImpl/createDummyUser",
	                    e.getMessage()), e);
	                throw e;
				
			}finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				
				logger.error(LoggerMessages.getMessage(
                        "ErrorMethodDebug",
                        "RESTUtilityImpl/createDummyUser",
                        e.getMessage()), e);
                    throw e;
			}
		}
		logger.debug(LoggerMessages.getMessage(
        "LeftMethodDebug",
        "RESTUtilityImpl/createDummyUser"));			

	
		return "FIN115";
	}
	
	/**
	 * Sends one UserProvisioningRequest that describes a user and their duties in override mode,
	 * and returns the raw reply body. Like startAsyncSimulation, it is static and synchronized and
	 * relies on dsTypeDuties, dsIdMap, the stored Source Datastore Name and the version set by
	 * intialize. Every list is built with a trailing comma, which buildQueryString removes before
	 * URL-encoding the value.
	 */
	public static synchronized String startSyncSimulation(
			SoDAnalysisInput soDAnalysisInput, String sessionToken)
            throws SILRegistrationException, SILInfrastructureException,
            IOException, SQLException, ClassNotFoundException {
		String methodName = "startSyncSimulation";
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        className+"/"+methodName));

		StringBuffer response = new StringBuffer();

		Duty[] dutyList = null;
		StringBuffer userKeys = new StringBuffer();
		StringBuffer userValues = new StringBuffer();
		
		if (soDAnalysisInput.getDuties() != null && soDAnalysisInput.getDuties().length != 0) {
			dutyList = soDAnalysisInput.getDuties();
			logger.debug(className+"/"+methodName+":Size of Duty List: "+dutyList.length);
		} else {
			Attribute[] userAttrs = soDAnalysisInput.getUser().getAttributes();
			int usrArrayLimit = userAttrs.length;
			logger.debug(className+"/"+methodName+":Number of User Attributes:"+usrArrayLimit);
			
			for (int u = 0; u < usrArrayLimit; u++) {
				String name = userAttrs[u].getName();
				String value = userAttrs[u].getValue();
				logger.debug(className+"/"+methodName+":User Attribute: "+name+" : "+value);
				
				if ((value != null) && (!"".equals(value))){
					// An attribute named ID, in any case, is sent under the key "origuserid". Any
					// other attribute is sent under its own name.
					if("ID".equalsIgnoreCase(name)) {
						userKeys.append("origuserid");
						userKeys.append(",");
						userValues.append(value);
						userValues.append(",");
					} else {
						userKeys.append(name);
						userKeys.append(",");
						userValues.append(value);
						userValues.append(",");
					}
				}					
			}
			
			// A positive retry interval adds resend=true as one more user key. For example, with
			// only ID=42 set, userkeys becomes "origuserid,resend" and uservalues "42,true". This
			// happens only in the user branch; inputs with duties given directly never send it.
			if(soDAnalysisInput.getRetryInterval() > 0) {
				logger.debug(className+"/"+methodName+":Resend Request");
				userKeys.append("resend");
				userKeys.append(",");
				userValues.append("true,");
			}
			
			dutyList = soDAnalysisInput.getUser().getDutyList();
			logger.debug(className+"/"+methodName+":Size of Duty List: "+dutyList.length);
		}
		if ((sessionToken == null) || (sessionToken.length() == 0)) {
			throw new RuntimeException(
					"session token not specified in properties file");
		}

		// Today's date, formatted month/day/year, is used as the user start date and as the start
		// date of every access.
		Calendar cal = Calendar.getInstance();
		Date startDate = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy"); // US date format
		String startDateString = sdf.format(startDate);
		
		StringBuffer accessOrigIds = new StringBuffer();
		StringBuffer accessNames = new StringBuffer();
		StringBuffer accessKeys = new StringBuffer();
		StringBuffer accessStartDates = new StringBuffer();
		StringBuffer accessEndDates = new StringBuffer();
		StringBuffer accessTypeIds = new StringBuffer();
		StringBuffer accessDSIds = new StringBuffer();
		StringBuffer userAccessStartDates = new StringBuffer();
		StringBuffer userAccessEndDates = new StringBuffer();
		StringBuffer justifications = new StringBuffer();
		
		for (int d = 0; d < dutyList.length; d++) {
			Attribute[] dutyAttrs = dutyList[d].getAttributes();

			for (int di = 0; di < dutyAttrs.length; di++) {
					if (dutyAttrs[di] != null) {
						String value = dutyAttrs[di].getValue();
						logger.debug(className+"/"+methodName+":Duty assigned: "+value);
						
						// For each non-empty duty value, one entry is appended to every per-access
						// list, so accessnames, accesskeys, the four date lists and justifications
						// all match accessorigids in length. For example, values A and B give
						// accessorigids "A,B" and accessnames "null,null", where null is literal
						// text.
						if ((value != null) && (!"".equals(value))) {
							accessOrigIds.append(value);
							accessOrigIds.append(",");
							accessNames.append("null,");
							accessKeys.append("null,");
							accessStartDates.append(startDateString);
							accessStartDates.append(",");
							accessEndDates.append("null,");
							userAccessStartDates.append(startDateString);
							userAccessStartDates.append(",");
							userAccessEndDates.append("null,");
							justifications.append("justifications,");
						}
					}
			}

			String accessTypeName = dutyList[d].getDutyType().getName();

			logger.debug(className+"/"+methodName+":Access Type Name: "+accessTypeName);
			// As in the asynchronous version, an unknown type adds nothing, while the datasource
			// id below adds one entry per duty. A missing dsIdMap entry is written as the text
			// "null".
			if (dsTypeDuties.get(accessTypeName) != null) {
				accessTypeIds.append((String) dsTypeDuties.get(
						accessTypeName));
				accessTypeIds.append(",");
			} else {
				logger.debug(className+"/"+methodName+":Duty Type of '"+accessTypeName+"' is not present");
			}
			
			if (properties.getProperty("Source Datastore Name") != null) {
				logger.debug(className+"/"+methodName+":Getting the Source Datastore Name from the SoD Server IT Resource");
				accessDSIds.append((String) dsIdMap.get(properties
						.getProperty("Source Datastore Name")));
			} else {
				logger.debug(className+"/"+methodName+":Source Datastore Name from the sourcesystem type parameter is null");
			}
			accessDSIds.append(",");
		}
		
		// A HashMap does not keep insertion order, so the parameters may appear in any order in
		// the query string. The list buffers are put in by reference, and buildQueryString removes
		// their trailing commas in place.
		Map<String, StringBuffer> queryParamsMap = new HashMap<String, StringBuffer>();
		queryParamsMap.put("authtoken", new StringBuffer(sessionToken));
		queryParamsMap.put("requesttype", new StringBuffer("OVERRIDE_MODE"));
		queryParamsMap.put("userkeys", userKeys);
		queryParamsMap.put("uservalues", userValues);
		queryParamsMap.put("userstartdate", new StringBuffer(startDateString));
		// Literal "null" text for the end date, matching the "null" entries in the access end date
		// lists.
		queryParamsMap.put("userenddate", new StringBuffer("null"));
		queryParamsMap.put("accessorigids", accessOrigIds);
		queryParamsMap.put("accessnames", accessNames);
		queryParamsMap.put("accesskeys", accessKeys);
		queryParamsMap.put("accessstartdates", accessStartDates);
		queryParamsMap.put("accessenddates", accessEndDates);
		queryParamsMap.put("accesstypeids", accessTypeIds);
		queryParamsMap.put("accessdatasourceids", accessDSIds);
		queryParamsMap.put("useraccessstartdates", userAccessStartDates);
		queryParamsMap.put("useraccessenddates", userAccessEndDates);
		queryParamsMap.put("justifications", justifications);
		// Locale.US as text, which is "en_US".
		queryParamsMap.put("locale", new StringBuffer("" + Locale.US));
		// An empty version, as after an asynchronous intialize, is left out of the request by
		// buildQueryString.
		queryParamsMap.put("version", new StringBuffer(version));

		logger.debug(className+"/"+methodName+":Generating Query Params ");
	
		String queryParams = buildQueryString(queryParamsMap);
		// Logs the query from its first "&". authtoken, requesttype, userstartdate, userenddate
		// and locale are never empty, so at least one "&" is always present.
		String printQueryParams = queryParams.substring(queryParams.indexOf('&'));
		
		logger.debug(className+"/"+methodName+":Query Params: "+printQueryParams);

		BufferedReader in = connectToUrl("UserProvisioningRequest", queryParams);
		String line;
		try {
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
		} finally {
			in.close();
		}
		logger.debug(className+"/"+methodName+": UserProvisioningRequest response:"+response.toString());
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        className+"/"+methodName));
		
		return response.toString();
	}
	
	/**
	 * Fetches controls through the ControlQuery action and returns one map for each feed entry
	 * whose id attribute equals controlId, ignoring case. Each map holds that entry's name, type,
	 * priority, description and expression attributes. A null controlId sends no filter and
	 * matches no entry, so the result is an empty list. A null or empty token throws before the
	 * request.
	 */
	public List getControlDetails(String controlId, String sessionToken) throws SocketException,
			UnsupportedEncodingException, IOException, Exception {
		String methodName = "getControlDetails";
		logger.debug(LoggerMessages.getMessage(
        "EnteredMethodDebug",
        className+"/"+methodName));

		logger.debug(className+"/"+methodName+":Getting Control Details for Control Id: " + controlId);
		
		BufferedReader in1;
		StringBuffer response = new StringBuffer();

		if ((sessionToken == null) || (sessionToken.length() == 0))
			throw new RuntimeException(
					"session token not specified in properties file");

		String queryParams = "authtoken=" + URLEncoder.encode(sessionToken, "UTF-8");
		String printQueryParams = "";
		if ((controlId != null) && (controlId.length() > 0)) {
			queryParams = queryParams + "&controlids="
					+ URLEncoder.encode(controlId, "UTF-8");
			printQueryParams = printQueryParams + "&controlids="
					+ URLEncoder.encode(controlId, "UTF-8");
			logger.debug(className+"/"+methodName+":Query Parameters:" + printQueryParams);
		}
		
		in1 = connectToUrl("ControlQuery", queryParams);	
		String line;
		try {
			while ((line = in1.readLine()) != null) {
				response.append(line);
			}
		} finally {
			in1.close();
		}
		
		logger.debug(className+"/"+methodName+":Control details:" + response.toString());
		
		String policyDetailsXmlDoc = getXmlDoc(response.toString());
		
		Feed policyDetailsFeed = getFeed(policyDetailsXmlDoc);

		List entries = policyDetailsFeed.getEntries();
		List result = new ArrayList();
		Iterator entriesItr = entries.iterator();
		
		// Unlike getPolicyDetails, every matching entry is kept, so duplicate ids in the reply
		// give several maps.
		while(entriesItr.hasNext()) {
			Entry entry = (Entry) entriesItr.next();
			if((controlId != null) && controlId.equalsIgnoreCase(entry.getAttributeValue("id"))) {
				Map policyDetails = new HashMap();
				policyDetails.put("name", entry.getAttributeValue("name"));
				policyDetails.put("type", entry.getAttributeValue("type"));
				policyDetails.put("priority", entry.getAttributeValue("priority"));
				policyDetails.put("description", entry.getAttributeValue("description"));
				policyDetails.put("expression", entry.getAttributeValue("expression"));
				result.add(policyDetails);
			}
		}
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        className+"/"+methodName));
		
		return result;
	}
	
	/**
	 * Joins the map's non-empty values into "name=value&name=value", URL-encoding each value as
	 * UTF-8, in the map's iteration order. For example, authtoken=t and userkeys "a,b," give
	 * "authtoken=t&userkeys=a%2Cb". Null or empty values are left out completely.
	 */
	public static String buildQueryString(Map<String, StringBuffer> queryParamsMap) throws UnsupportedEncodingException {
		String methodName = "buildQueryString";
		logger.debug(LoggerMessages.getMessage(
		        "EnteredMethodDebug",
		        className+"/"+methodName));
		
		StringBuffer query = new StringBuffer();
		
		Iterator<String> keyIterator = queryParamsMap.keySet().iterator();
		
		while(keyIterator.hasNext()) {
			String queryParamName = keyIterator.next();
			StringBuffer queryParamVaue = queryParamsMap.get(queryParamName);
			if ((queryParamVaue != null) && (queryParamVaue.length() > 0)) {
				// drop the trailing separator of comma-joined lists
				if (queryParamVaue.lastIndexOf(",") >= 0) {
					queryParamVaue.deleteCharAt(queryParamVaue.lastIndexOf(","));
				}
				query.append(queryParamName + "=" 
						+ URLEncoder.encode(queryParamVaue.toString(), "UTF-8") + "&");
			}
		}
		// Removes the "&" added after the last parameter. When every value is empty, query stays
		// empty and nothing is removed.
		if (query.lastIndexOf("&") >= 0) {
			query.deleteCharAt(query.lastIndexOf("&"));
		}
		
		// The log copy starts at the first "&". With fewer than two non-empty parameters there is
		// no "&", so substring(-1) throws StringIndexOutOfBoundsException.
		String printQuery = query.substring(query.toString().indexOf('&'));
		logger.debug(className+"/"+methodName+":Final Query : "+printQuery);
		
		logger.debug(LoggerMessages.getMessage(
		        "LeftMethodDebug",
		        className+"/"+methodName));
		return query.toString();
	}
}

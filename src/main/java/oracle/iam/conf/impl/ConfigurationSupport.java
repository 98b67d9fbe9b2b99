package oracle.iam.conf.impl;

import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.conf.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.w3c.dom.Document;

/**
 * Support class for the api impls contained in this package This class holds
 * support methods to be reused by different controllers and services.
 */
public class ConfigurationSupport {

	/** The default application-wide LOGGER. */
	static final Logger LOGGER = SuperLogger.getLogger();
	/** Debug flag, always on. */
	static final boolean DEBUG = true;
	/** DocumentBuilderFactory instance provided by the platform */
	private static final DocumentBuilderFactory factory = Platform.getDocumentBuilderFactory();
	/** DocumentBuilder instance created with factory instance */
	private static final DocumentBuilder builder;

	static {
		// One builder is created at class load and shared by all callers. A configuration failure
		// here makes the class fail to initialize.
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new OrchestrationException(LRB.DEFAULT.getString("IAM-1060028"), e);
		}
	}

	/**
	 * A helper method that creates a new {@link Document} for use in generating
	 * XML.
	 * 
	 * @return a new Document
	 */
	static Document newDocument() {
		// Each call returns a new, empty Document from the shared builder.
		synchronized (builder) {
			return builder.newDocument();
		}
	}
}

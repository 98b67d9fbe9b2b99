package oracle.iam.notification.impl;

import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.w3c.dom.Document;

/**
 * A centralized class to supply <c>org.w3c.dom.Document</c> objects.
 * <p>
 * In case the JAXP configuration is adjusted it needs only to be done once for
 * all instances of this runtime package.
 * 
 */
class XmlDocumentSupport {

  /**
   * The system wide <c>java.util.logging.Logger</c>.
   */
  static final Logger LOGGER = SuperLogger.getLogger();

  /**
   * Indicates if debugging is applied.
   */
  static final boolean DEBUG = true;

  /**
   * The configured <c>javax.xml.parsers.DocumentBuilderFactory</c> to create
   * <c>javax.xml.parsers.DocumentBuilder</c> instances.
   * <p>
   * A default initialized and configured <c>DocumentBuilderFactory</c> can easy
   * be get of the <c>oracle.iam.platform.Platform</c> class.
   */
  private static final DocumentBuilderFactory FACTORY = Platform.getDocumentBuilderFactory();

  /**
   * The basic <c>DocumentBuilder</c> instance to create atomar
   * <c>Document</c>s from.
   * <p>
   * The <c>DocumentBuilder</c> is not intended to use in parallel excution
   * context from different threads. Every thread should ask for its owm
   * DocumentBuilder instance.
   */
  private static final DocumentBuilder BUILDER;
  static {
    // The builder starts as null so the finally block can assign the final field on every path,
    // including when the factory throws.
    DocumentBuilder builder = null;
    try {
      builder = FACTORY.newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      // A static initializer cannot throw a checked exception, so the configuration failure is
      // wrapped and surfaces to the first user of the class as an ExceptionInInitializerError.
      throw new OrchestrationException(LRB.DEFAULT.getString("IAM-0080033"), e);
    }
    finally {
      // Assigning here gives BUILDER exactly one assignment on every path, as a final field
      // requires. After a failure the exception still propagates, so the class never finishes
      // initializing and the null is never read.
      BUILDER = builder;
    }
  }

  /**
   * Create a new <c>Document</c> node.
   * <p>
   * Conveneince method that simply delegates the request to the all time
   * internal <c>DocumentBuilder</c> created by the <c>DocumentBuilderFactory</c>
   * configured by the <code>JAXP</code> environment.
   * 
   * @return an empty <c>Document</c> node.
   */
  static Document newDocument() {
    return BUILDER.newDocument();
  }
}

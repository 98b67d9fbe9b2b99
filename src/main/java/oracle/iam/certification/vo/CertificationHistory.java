/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package oracle.iam.certification.vo;

public class CertificationHistory {
}

/*
 * Stand-in for the business rules SDK's repository context; the default one (the platform's metadata
 * store) is the only one.
 */
package oracle.rules.sdk2.repository;

public class RepositoryContext {
}

/*
 * Stand-in for the business rules SDK's kind of rule repository, by its registered name.
 */
package oracle.rules.sdk2.repository;

public class RepositoryType {

    private final String name;

    RepositoryType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

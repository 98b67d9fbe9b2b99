package oracle.iam.request.history.jaxb;

/**
 * An attribute of an entity change: its name and new value as text.
 */
public class Attribute {

    private String name;
    private String newValue;

    public void setName(String name) {
        this.name = name;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}

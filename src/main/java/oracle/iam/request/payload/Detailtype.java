package oracle.iam.request.payload;

/**
 * A named value of the payload.
 */
public class Detailtype {

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

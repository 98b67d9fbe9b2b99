package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * A named parameter of an approval methodology; its expression is the value.
 */
public class Parameter implements Serializable {

    private String name;
    private String expression;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}

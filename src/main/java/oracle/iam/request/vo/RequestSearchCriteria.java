package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * A condition on requests: "first operator second" where the operator compares (EQUAL,
 * NOT_EQUAL) a property named first with the value second, or joins (AND, OR) the criteria first
 * and second.
 */
public class RequestSearchCriteria implements Serializable {

    public enum Operator {
        AND, OR, EQUAL, NOT_EQUAL
    }

    private Object firstArgument;
    private Object secondArgument;
    private Operator operator;

    public RequestSearchCriteria() {
    }

    /** Criteria that join the expressions added to them with the operator. */
    public RequestSearchCriteria(Operator operator) {
        this.operator = operator;
    }

    public RequestSearchCriteria(Object firstArgument, Object secondArgument, Operator operator) {
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.operator = operator;
    }

    /** Joins "name operator value" to the expressions already added, with these criteria's operator. */
    public void addExpression(String name, Object value, Operator operator) {
        RequestSearchCriteria expression = new RequestSearchCriteria(name, value, operator);
        if (firstArgument == null) {
            firstArgument = expression;
        } else if (secondArgument == null) {
            secondArgument = expression;
        } else {
            firstArgument = new RequestSearchCriteria(firstArgument, secondArgument, this.operator);
            secondArgument = expression;
        }
    }

    public Object getFirstArgument() {
        return firstArgument;
    }

    public void setFirstArgument(Object firstArgument) {
        this.firstArgument = firstArgument;
    }

    public Object getSecondArgument() {
        return secondArgument;
    }

    public void setSecondArgument(Object secondArgument) {
        this.secondArgument = secondArgument;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }
}

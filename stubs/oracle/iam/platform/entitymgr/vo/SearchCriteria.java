/*
 * Stand-in for the entity manager's search criteria: two arguments joined by an operator; an
 * argument is an attribute name, a value, or a nested criteria.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

public class SearchCriteria implements Serializable {

    public enum Operator {
        EQUAL, NOT_EQUAL, AND, OR, IN, GREATER_THAN, GREATER_EQUAL, LESS_THAN, LESS_EQUAL,
        BEGINS_WITH, SCOPE, IN_HIERARCHY
    }

    private final Object firstArgument;
    private final Object secondArgument;
    private final Operator operator;

    public SearchCriteria(Object firstArgument, Object secondArgument, Operator operator) {
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.operator = operator;
    }

    public Object getFirstArgument() {
        return firstArgument;
    }

    public Object getSecondArgument() {
        return secondArgument;
    }

    public Operator getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return "(" + firstArgument + " " + operator + " " + secondArgument + ")";
    }
}

package oracle.iam.catalog.vo;

/** A condition on catalog items: an argument compared with a value, or two conditions joined. */
public class CatalogSearchCriteria {

	/** What a condition compares: the item's tags (a keyword, "*" for any text), its category or its type. */
	public enum Argument {
		TAG, CATEGORY, ENTITY_TYPE
	}

	public enum Operator {
		EQUAL, AND, OR
	}

	public enum SortCriteria {
		ASCENDING, DESCENDING
	}

	private final Object first;
	private final Object second;
	private final Operator operator;

	public CatalogSearchCriteria(Argument argument, Object value, Operator operator) {
		this.first = argument;
		this.second = value;
		this.operator = operator;
	}

	public CatalogSearchCriteria(CatalogSearchCriteria first, CatalogSearchCriteria second, Operator operator) {
		this.first = first;
		this.second = second;
		this.operator = operator;
	}

	public Object getFirstArgument() {
		return first;
	}

	public Object getSecondArgument() {
		return second;
	}

	public Operator getOperator() {
		return operator;
	}

	@Override
	public String toString() {
		return "(" + first + " " + operator + " " + second + ")";
	}
}

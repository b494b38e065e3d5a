/*
 * Lists search comparison operators. toString gives each one's token in search criteria: symbols
 * such as "!=" or ">=" for comparisons and words such as "exists" or "derivedFrom" for the rest.
 */
package miui.upnp.support.av.types;

public enum SearchPop {

	EQUAL, NOT_EQUAL,
	LARGER_THAN, LESS_THAN,
	LARGER_THAN_OR_EQUAL, LESS_THAN_OR_EQUAL,
	EXISTS, CONTAINS, DOES_NOT_CONTAIN,
	DERIVED_FROM
	
	;

	@Override
	public String toString() {
		switch (this) {
		case EQUAL:
			return "=";
		case NOT_EQUAL:
			return "!=";
		case LARGER_THAN:
			return ">";
		case LESS_THAN:
			return "<";
		case LARGER_THAN_OR_EQUAL:
			return ">=";
		case LESS_THAN_OR_EQUAL:
			return "<=";
		case EXISTS:
			return "exists";
		case CONTAINS:
			return "contains";
		case DOES_NOT_CONTAIN:
			return "doesNotContain";
		case DERIVED_FROM:
			return "derivedFrom";
		default:
			return "";
		}
	}

}

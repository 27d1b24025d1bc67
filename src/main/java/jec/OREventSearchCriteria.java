/*
 * Reuses all of EventSearchCriteria's validation, fields and getters, and overrides getOperator
 * alone.
 */
package jec;

/**
 * Like EventSearchCriteria, but one passing test is enough.
 */
public class OREventSearchCriteria extends EventSearchCriteria {

	public OREventSearchCriteria(String subjectRegex, String locationRegex, String descriptionRegex,
			int isAllDayEventSearch, int isRecurrentSearch) throws InvalidSearchCriteriaException {
		super(subjectRegex, locationRegex, descriptionRegex, isAllDayEventSearch, isRecurrentSearch);
	}

	public String getOperator() {
		return "OR";
	}
}

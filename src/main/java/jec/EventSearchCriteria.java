/*
 * Holds validated search terms for events. The constructor checks that each regular expression
 * compiles and that each flag lies in -1..1 before storing it, so a built object always carries
 * three non-null, compilable patterns and in-range flags. The getters hand these back unchanged to
 * the code doing the matching. getOperator tells that code how to combine the tests, and
 * subclasses change only it.
 */
package jec;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Filters events by regular expressions on subject, location and description, and by the all
 * day and recurrent flags (1 yes, 0 no, -1 either). Every test must pass.
 */
public class EventSearchCriteria {

	private String subjectSearchStr;
	private String locationSearchStr;
	private String descriptionSearchStr;
	private int isAllDayEventSearch;
	private int isRecurrentSearch;

	public EventSearchCriteria(String subjectRegex, String locationRegex, String descriptionRegex,
			int isAllDayEventSearch, int isRecurrentSearch) throws InvalidSearchCriteriaException {
		// Each check throws before the next field is set, so a bad subject pattern stops
		// construction before location, description or the flags are looked at.
		subjectSearchStr = checkPattern("subject", subjectRegex);
		locationSearchStr = checkPattern("location", locationRegex);
		descriptionSearchStr = checkPattern("description", descriptionRegex);
		this.isAllDayEventSearch = checkFlag("isAllDayEventSearch", isAllDayEventSearch);
		this.isRecurrentSearch = checkFlag("isRecurrentSearch", isRecurrentSearch);
	}

	/**
	 * Compiles the pattern only to catch syntax errors: the compiled Pattern is dropped and the
	 * source string is stored. For example, "[a" throws here and ".*" passes.
	 */
	private static String checkPattern(String field, String regex) throws InvalidSearchCriteriaException {
		if (regex == null) {
			throw new InvalidSearchCriteriaException(field + " pattern is null");
		}
		try {
			Pattern.compile(regex);
		} catch (PatternSyntaxException e) {
			throw new InvalidSearchCriteriaException(field + " pattern is invalid: " + e.getMessage());
		}
		return regex;
	}

	private static int checkFlag(String field, int flag) throws InvalidSearchCriteriaException {
		// Accepts exactly -1, 0 and 1, so 2 or -2 throws with the field name and the bad value in
		// the message.
		if (flag < -1 || flag > 1) {
			throw new InvalidSearchCriteriaException(field + " must be -1, 0 or 1, not " + flag);
		}
		return flag;
	}

	public String getOperator() {
		return "AND";
	}

	public String getSubjectSearchStr() {
		return subjectSearchStr;
	}

	public String getLocationSearchStr() {
		return locationSearchStr;
	}

	public String getDescriptionSearchStr() {
		return descriptionSearchStr;
	}

	public int getIsAllDayEventSearch() {
		return isAllDayEventSearch;
	}

	public int getIsRecurrentSearch() {
		return isRecurrentSearch;
	}
}

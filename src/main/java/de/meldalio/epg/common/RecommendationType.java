/*
 * Lists recommendation kinds, each paired with a lowercase string value that toString returns.
 */
package de.meldalio.epg.common;

/**
 * List of possible RecommendationTypes.
 * 
 * 
 */
public enum RecommendationType {

	Undefined("undefined"), Discovery("discovery"), KinderTipps("kindertipps"), TVTipps(
			"tvtipps"), ThemeSpecials("themespecials"), VideoTipps("videotipps"), VideoTop20(
			"videotop20");

	private final String value;

	/**
	 * Return the default recommendation type.
	 * 
	 * @return
	 */
	public static RecommendationType getDefault() {
		return Undefined;
	}

	/**
	 * Matches the exact, case-sensitive value, so fromValue("tvtipps") gives TVTipps, while
	 * "TVTipps" or null gives Undefined.
	 */
	public static RecommendationType fromValue(String name) {
		if (name != null) {
			for (RecommendationType type : RecommendationType.values()) {
				if (type.value.equals(name)) {
					return type;
				}
			}
		}
		return RecommendationType.getDefault();
	}

	private RecommendationType(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

}

/*
 * Compares dotted numeric version strings part by part, padding the shorter one with zero parts.
 * The nested comparator wraps one base version so checks read as is("1.2").lowerThan("1.10").
 */
package com.obletix.definitions.utils.utilitary;

public class VersionComparatorUtils {
	private VersionComparatorUtils() {
	}

	/**
	 * Compare 2 versions numbers
	 * Returns <0 if version1 is lower than version2
	 * Returns 0 if version1 is equals to version2
	 * Returns >0 if version1 is greater than version2
	 */
	public static int compare(String version1, String version2) {
		String[] tab1 = version1.split("\\.");
		String[] tab2 = version2.split("\\.");
		// The padding makes "1.2" and "1.2.0" compare as equal.
		if (tab1.length > tab2.length)
			tab2 = extend(tab2, tab1.length);
		else if (tab2.length > tab1.length)
			tab1 = extend(tab1, tab2.length);
		int result = 0;
		// Parts compare as integers, not as text: in "1.10" against "1.9", 10 beats 9, so the
		// result is positive. Every part must parse as an int, so "1.2-beta" throws
		// NumberFormatException.
		for (int i = 0; i < tab2.length; i++) {
			result = Integer.compare(Integer.parseInt(tab1[i]), Integer.parseInt(tab2[i]));
			if (result != 0) {
				break;
			}
		}
		return result;
	}

	private static String[] extend(String[] source, int length) {
		String[] tab = new String[length];
		for (int i = 0; i < source.length; i++) {
			tab[i] = source[i];
		}
		for (int i = source.length; i < tab.length; i++) {
			tab[i] = "0";
		}
		return tab;
	}

	public static VersionNumberComparator is(String version) {
		return new VersionNumberComparator(version);
	}

	public static class VersionNumberComparator {
		private final String baseVersion;

		private VersionNumberComparator(String baseVersion) {
			this.baseVersion = baseVersion;
		}

		/**
		 * Overloads equals with a String argument rather than overriding Object.equals, and
		 * compares by number, so is("1.0").equals("1") is true.
		 */
		public boolean equals(String version) {
			return compare(baseVersion, version) == 0;
		}

		public boolean lowerThan(String version) {
			return compare(baseVersion, version) < 0;
		}

		public boolean lowerThanOrEquals(String version) {
			return compare(baseVersion, version) <= 0;
		}

		public boolean greaterThan(String version) {
			return compare(baseVersion, version) > 0;
		}

		public boolean greaterThanOrEquals(String version) {
			return compare(baseVersion, version) >= 0;
		}
	}
}

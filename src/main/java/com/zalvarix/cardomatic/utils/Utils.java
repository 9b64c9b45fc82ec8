package com.zalvarix.cardomatic.utils;

import java.util.List;

public class Utils {

	/**
	 * The items in order with the separator between them, e.g. "Name, City".
	 */
	public static String join(List<String> items, String separator) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				joined.append(separator);
			}
			joined.append(items.get(i));
		}
		return joined.toString();
	}

	/**
	 * True when the name holds at least two words, e.g. "Ann Lee" but not "Ann".
	 */
	public static boolean hasFirstAndLastName(String name) {
		return name != null && name.trim().split("\\s+").length >= 2;
	}
}

/*
 * Maps a 1-based handwriting style id to its drawable and its title. Both tables share one order,
 * so id 3 is index 2 in each.
 */
package com.zalvarix.cardomatic.model;

import com.zalvarix.cardomatic.R;

import java.util.ArrayList;

public class HandwritingStyle {
	private static int[] styleResources = {
		R.drawable.nice_and_neat,
		R.drawable.normal_legible,
		R.drawable.pretty,
		R.drawable.professional,
		R.drawable.sloppy};

	private static ArrayList<String> titles = new ArrayList<String>(5);
	static {
		titles.add("Nice and Neat");
		titles.add("Normal | Legible");
		titles.add("Pretty");
		titles.add("Professional");
		titles.add("Sloppy");
	}

	private int id;

	public HandwritingStyle(int id) {
		this.id = id;
	}

	public HandwritingStyle(String title) {
		// indexOf gives -1 for an unknown title, which makes the id 0, and that is reset to 1. For
		// example, "Pretty" gives 3.
		this.id = titles.indexOf(title) + 1;
		if (this.id == 0)
			this.id = 1;
	}

	public int getResource() {
		return styleResources[id - 1];
	}

	public int getId() {
		return id;
	}

	public String getStringId() {
		return String.valueOf(id);
	}

	public String getTitle() {
		return titles.get(id - 1);
	}
}

/*
 * Immutable row data for the profile list: a label, the display content and an optional action key
 * that the profile adapter reads.
 */
package it.weltavel.app.view.adapter;

public class AdlUserProfileItem {

    public static final AdlUserProfileItem[] EMPTY_ARRAY = new AdlUserProfileItem[0];
	
	public final String label;
	public final String content;
	/**
	 * Null or empty means the row does not react to clicks.
	 */
	public final String action;

	public AdlUserProfileItem(final String label, final String content, final String action) {
		this.label = label;
		this.content = content;
		this.action = action;
	}

	@Override
	public String toString() {
		return "UserProfileItem{" +
				"label: "+ label +
				", content: "+ content +
				", action: "+ action+"}";
	}
	
}

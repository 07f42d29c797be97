// Stand-in written for this app: the profile of a connected account.
package com.google.android.gms.plus.model.people;

/**
 * A class here; the real Person is an interface.
 */
public class Person {
	public static class Image {
		private final String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return this.url;
		}
	}

	private final String displayName;
	private final Image image;

	public Person(String displayName, String imageUrl) {
		this.displayName = displayName;
		this.image = new Image(imageUrl);
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public Image getImage() {
		return this.image;
	}
}

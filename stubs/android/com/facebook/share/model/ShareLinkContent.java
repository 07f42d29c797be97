// Stand-in written for this app: a link to share, with its title and description.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only a title, a description and a URL; the real content also carries fields such as a
 * quote and a hashtag.
 */
public class ShareLinkContent {
	private final String contentTitle;
	private final String contentDescription;
	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		this.contentTitle = builder.contentTitle;
		this.contentDescription = builder.contentDescription;
		this.contentUrl = builder.contentUrl;
	}

	public String getContentTitle() {
		return this.contentTitle;
	}

	public String getContentDescription() {
		return this.contentDescription;
	}

	public Uri getContentUrl() {
		return this.contentUrl;
	}

	public static class Builder {
		private String contentTitle;
		private String contentDescription;
		private Uri contentUrl;

		public Builder setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}

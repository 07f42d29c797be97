// Stand-in written for this app: builds an ACTION_SEND intent for sharing a link.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
	private PlusShare() {}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private CharSequence text;
		private Uri contentUrl;

		public Builder(Activity activity) {}

		public Builder setType(String type) {
			this.intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		/**
		 * The text and the URL go in EXTRA_TEXT.
		 */
		public Intent getIntent() {
			this.intent.putExtra(Intent.EXTRA_TEXT, this.text + "\n" + this.contentUrl);
			return this.intent;
		}
	}
}

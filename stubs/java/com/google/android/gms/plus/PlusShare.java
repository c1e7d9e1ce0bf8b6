/* Stand-in for Google Play services (stubs/): a Google+ share is a plain ACTION_SEND intent, the
 * content URL on its own line after the text in EXTRA_TEXT. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
	private PlusShare() {
	}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private String text;
		private Uri contentUrl;

		public Builder(Activity launchingActivity) {
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = text == null ? null : text.toString();
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			contentUrl = uri;
			return this;
		}

		public Intent getIntent() {
			String s = text;
			if (contentUrl != null)
				s = (s == null ? "" : s + "\n") + contentUrl;
			if (s != null)
				intent.putExtra(Intent.EXTRA_TEXT, s);
			return new Intent(intent);
		}
	}
}

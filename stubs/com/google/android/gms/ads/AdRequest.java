// Stand-in for the ads SDK's AdRequest: an empty request, since no ad network is reached here.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

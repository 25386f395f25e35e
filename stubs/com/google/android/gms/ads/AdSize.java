// Stand-in for the ads SDK's AdSize: only the banner size that BaseActivity uses. No ads are served here.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	final int widthDp;
	final int heightDp;

	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}

	public int getHeightInPixels(Context context) {
		return toPixels(context, heightDp);
	}

	static int toPixels(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

// Stand-in for the ads SDK's banner view: a grey box of the banner's size labelled "Ad". It loads
// and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		setWidth(AdSize.toPixels(getContext(), adSize.widthDp));
		setHeight(adSize.getHeightInPixels(getContext()));
	}

	public void loadAd(AdRequest request) {
	}
}

/*
 * Stand-in for the ad SDK's banner view, which no registry here serves. There is no ad network,
 * so it loads no ad and never calls its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// No ad network to ask: nothing loads.
	}

	public void setAdListener(AdListener listener) {
		// No ad ever loads, so the listener is never called.
	}
}

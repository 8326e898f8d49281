/*
 * Stand-in for Inneractive's banner view, whose SDK no registry here serves. There is no ad
 * network: once attached to a window the view tells its listener that no ad came.
 */
package com.inneractive.api.ads;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class InneractiveAd extends LinearLayout {
	private InneractiveAdListener listener;

	public enum IaOptionalParams {
		Key_Alignment
	}

	public enum IaAdAlignment {
		CENTER
	}

	public enum IaAdType {
		Banner
	}

	/**
	 * Ignores the app id, type, refresh interval and options, which the real view uses to request
	 * ads.
	 */
	public InneractiveAd(Context context, String appId, IaAdType adType, int refreshInterval,
			Hashtable<IaOptionalParams, String> metaData) {
		super(context);
	}

	public void setInneractiveListener(InneractiveAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIaAdFailed();
				}
			}
		});
	}
}

/*
 * A banner view fixed to the MPU ad type; only the placement name varies, given directly or read
 * from the layout's XML attributes when inflated.
 */
package com.velneza.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velneza.sdk.common.AdType;

public class MpuView extends BannerView {

	public MpuView(Context context) {
		super(context, null, AdType.MPU, null);
	}
	
	public MpuView(Context context, String placementName) {
		super(context, null, AdType.MPU, placementName);
	}
	
	public MpuView(Context context, AttributeSet attributes) {
		super(context, attributes, AdType.MPU, retrievePlacementName(context, attributes));
	}
}

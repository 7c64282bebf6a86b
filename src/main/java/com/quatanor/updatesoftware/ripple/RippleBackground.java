package com.quatanor.updatesoftware.ripple;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scan screen's content: circles that spread out once startRippleAnimation() is called.
 */
public class RippleBackground extends com.skyfishjy.library.RippleBackground {

	/**
	 * These only pass through, so inflation with attributes and a style reaches the library view.
	 */
	public RippleBackground(Context context) {
		super(context);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}

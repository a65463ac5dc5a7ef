/*
 * A ViewPager with only the two-argument constructor that layout inflation calls, adding no
 * behaviour of its own.
 */
package com.branemex.nailarttutoril2016;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the video_detail layout.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

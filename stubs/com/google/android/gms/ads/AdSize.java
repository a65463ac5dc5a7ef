// Stand-in for the AdMob SDK's AdSize: no ad network here.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}

// Stand-in for Google's ad SDK (not served): only the banner size constant that MainActivity uses.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}

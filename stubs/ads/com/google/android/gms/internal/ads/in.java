// Stand-in for the Google Mobile Ads SDK's holder of the HDMI audio plug state.
package com.google.android.gms.internal.ads;

public final class in {
    public static int a;
}

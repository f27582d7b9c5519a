/*
 * Holds seven fixed integer constants for other code to reference; nothing in this class reads or
 * changes them.
 */
package com.google.android.gms.ads.b;

public final class b {

    public static final int s1 = 2131427428;
    public static final int s2 = 2131427429;
    public static final int s3 = 2131427430;
    public static final int s4 = 2131427431;
    public static final int s5 = 2131427432;
    public static final int s6 = 2131427433;
    public static final int s7 = 2131427434;

}

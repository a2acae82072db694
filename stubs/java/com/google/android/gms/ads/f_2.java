package com.google.android.gms.ads;

/** Stand-in for the ads library's AdSize (minified name as called): a width and height in dp. */
public class f_2 {
    /** The standard banner. */
    public static final f_2 g = new f_2(320, 50);

    public final int a;
    public final int b;

    public f_2(int width, int height) {
        a = width;
        b = height;
    }
}

// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize, not served by a registry): the
// interface a screen implements to give its own design size. Nothing here scales the density; the
// screens lay out in plain dp.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** true: the design size is a width, false: a height. */
    boolean isBaseOnWidth();

    /** The design size in dp along the side isBaseOnWidth names. */
    float getSizeInDp();
}

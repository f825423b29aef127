/*
 * Immutable holder of three resource ids for one slide: title text, description text and a Lottie
 * animation.
 */
package com.syvivia.common.model;

public class SlideItem {
    public final int titleRes;
    public final int descRes;
    public final int lottieRes;

    public SlideItem(int titleRes, int descRes, int lottieRes) {
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.lottieRes = lottieRes;
    }
}

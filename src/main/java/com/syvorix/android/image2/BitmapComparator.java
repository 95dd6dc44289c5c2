/*
 * Orders cached image keys for a request: keys large enough for the target come before those that
 * aren't, and within each group the key whose sampled size is closest to the target's comes first.
 * Sampling is always on, so each size is measured after the key's own sample size for the request
 * is applied.
 */
package com.syvorix.android.image2;

import com.syvorix.android.core.Key;
import com.syvorix.android.core.Request;
import com.syvorix.android.util.Dimens;

import java.util.Comparator;

public final class BitmapComparator implements Comparator<Key> {
    private final Request target;
    private final boolean useSampling;

    public BitmapComparator(Request target) {
        this.target = target;
        useSampling = true;
    }

    /**
     * Compares square roots of the two areas, sqrt(h*w); e.g. a 400x100 key against a 200x200
     * target gives |200 - 200| = 0. Keys without a size get MAX_VALUE and sort last.
     */
    static double areaDistance(Key a, Request target, int sampleSize) {
        if (!a.hasSize()) return Double.MAX_VALUE;
        int ah = a.getSampledHeight(sampleSize), aw = a.getSampledWidth(sampleSize);
        return Math.abs(Math.sqrt(ah) * Math.sqrt(aw) - Math.sqrt(target.height) * Math.sqrt(target.width));
    }

    private static double areaDistance(Key a, Request target, boolean useSampling) {
        if (!a.hasSize()) return Double.MAX_VALUE;
        int sampleSize = useSampling ? a.getSampleSize(target) : 1;
        return areaDistance(a, target, sampleSize);
    }

    /**
     * Passes if the sampled image reaches the screen size Dimens reports in dp on both sides, or
     * three quarters of the target on each side; e.g. 150x150 is enough for a 200x200 target.
     */
    public static boolean isLargeEnough(Key a, int targetW, int targetH, int sampleSize) {
        int ah = a.getSampledHeight(sampleSize), aw = a.getSampledWidth(sampleSize);
        return (ah >= Dimens.screenHeightDp() && aw >= Dimens.screenWidthDp()) ||
                (aw >= targetW * .75f && ah >= targetH * .75f);
    }

    private boolean fitsRequest(Key a, Request target) {
        if (!a.hasSize()) return false;
        int sampleSize = useSampling ? a.getSampleSize(target) : 1;
        return isLargeEnough(a, target.width, target.height, sampleSize);
    }

    /**
     * A negative result puts a first, so fitting keys lead the sorted order.
     */
    @Override
    public final int compare(Key a, Key b) {
        boolean aOk = fitsRequest(a, target), bOk = fitsRequest(b, target);
        if (aOk == bOk)
            //Both or neither a and b fit. Choose by areaDistance
            return Double.compare(
                    areaDistance(a, target, useSampling),
                    areaDistance(b, target, useSampling));
        else
            return aOk ? -1 : 1;
    }
}

package com.syvorix.android.image2;

import com.syvorix.android.core.LoadRequest;
import com.syvorix.android.core.Request;

import java.util.Comparator;

/**
 * A comparator used to sort load requests by priority, relative to a target {@link Request}.
 * Requests within the target bounds come first, then those with a transformation, then the closest ones.
 */
public final class ImagePriorityComparator implements Comparator<LoadRequest> {
	private final Request request;
	private final boolean useSampleSize;

	public ImagePriorityComparator(Request request, boolean useSampleSize) {
		this.request = request;
		this.useSampleSize = useSampleSize;
	}

	/**
	 * A key whose size is not yet known never counts as within bounds. With useSampleSize, the
	 * request's own sample size is applied; otherwise the full size (sample size 1) is used.
	 */
	private boolean isWithinBounds(LoadRequest lr) {
		if(!lr.request.key.hasSize())
			return false;

		return BitmapComparator.isLargeEnough(lr.request.key, request.width, request.height,
				useSampleSize? lr.request.sampleSize : 1);
	}

	@Override
	public final int compare(LoadRequest o1, LoadRequest o2) {
		boolean within1 = isWithinBounds(o1);
		boolean within2 = isWithinBounds(o2);

		if(within1 == within2) { //Both are within bounds or both are out of bounds
			boolean untransformed1 = (o1.request.transformation == null);
			boolean untransformed2 = (o2.request.transformation == null);
			if(untransformed1 == untransformed2) {//Both or neither have a transformation

				// Ties are broken by distance, and the smaller distance sorts first.
				return Double.compare(
						BitmapComparator.areaDistance(o1.request.key, request,
								useSampleSize? o1.request.sampleSize : 1),
						BitmapComparator.areaDistance(o2.request.key, request,
								useSampleSize? o2.request.sampleSize : 1));
			}
			// A negative result sorts o1 first. For example, if o1 has a transformation and o2 has
			// none, the result is -1.
			return untransformed1 ? 1 : -1;//The one with a transformation comes first
		}
		return within1 ? -1 : 1;//The one within bounds comes first
	}
}

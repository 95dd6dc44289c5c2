package com.syvorix.android.image2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.syvorix.android.image.ImageLoadListener;
import com.syvorix.android.image.ImageLoader;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestGroup;
import com.syvorix.android.core.Transformation;
import com.syvorix.android.resource.DrawableKey;
import com.syvorix.android.util.Dimens;
import com.syvorix.android.network.InternetMonitor;
import com.syvorix.android.drawable.TransitionImageDrawable;
import com.syvorix.observable.SimpleValue;
import com.syvorix.observable.ValueListener;
import com.syvorix.observable.api.ReadableValue;
import com.syvorix.util.MathUtils;

import java.lang.ref.WeakReference;

@SuppressLint("AppCompatCustomView")
public class AsyncImageView extends ImageView implements ViewTreeObserver.OnPreDrawListener, ImageLoadListener {
	private static final int STATE_EMPTY = 0;
	private static final int STATE_MAIN = 1;
	private static final int STATE_ERROR = 2;
	private static final int STATE_LOADING = 3;


	private RequestGroup mainImage;
	private Request mainRequest;
	private Request placeholderRequest;
	private Transformation mainTransformation;

	private Integer heightOverride;
	private Integer widthOverride;

	private int targetWidth;
	private int targetHeight;

	/**
	 * When the connection becomes available, retries loading the main image if its last load failed
	 */
	private final ValueListener<Boolean> connectionListener = (source, oldValue, newValue, forced) -> {
		// mainLoadFailed is set to true only when a main load fails, so this retries that failed load
		// once the connection comes back.
		if(newValue && this.mainLoadFailed && mainImage != null)
			loadMainImage();
	};

	private final SimpleValue<RequestGroup> currentDisplayedImage = new SimpleValue<>(null);

	private boolean hasCustomImages;

	/* Keeps track if this view is loading, is in error, is empty or shows its main image */
	private int state;
	private boolean mainLoadFailed;

	/* Scale at which this image should load */
	private float sizeMultiplier;
	private float maxDpScale;

	/* Images to be displayed in certain states */
	private RequestGroup loadingImage;
	private RequestGroup emptyImage;
	private RequestGroup errorImage;

	private WeakReference<Drawable> pendingDrawable;
	private long detachTime;
	private boolean sizePending;

	private int defaultWidth;
	private int defaultHeight;

	private boolean measuring;
	private boolean remeasureNeeded;
	private boolean debug;

	private long lastFrameTime;

	public AsyncImageView(Context context) {
		super(context);

		hasCustomImages = false;
		state = STATE_EMPTY;
		mainLoadFailed = false;
		sizeMultiplier = 1f;
		maxDpScale = 4f;
		// By default the empty image and the loading image are the same RequestGroup instance.
		loadingImage = new RequestGroup(new DrawableKey(new ColorDrawable(0x208C8C8C)));
		emptyImage = loadingImage;
		errorImage = new RequestGroup(new DrawableKey(new ColorDrawable(0x20FF006A)));
		if(InternetMonitor.isInitialized())
			InternetMonitor.getInstance().connected.getObservers().addListener(connectionListener);
		// With target size still 0, this only clears the drawable: createRequest returns null, so
		// no request starts.
		updateForState();
		pendingDrawable = null;
		detachTime = 0;
		sizePending = false;
		defaultWidth = -1;
		defaultHeight = -1;
		measuring = false;
		remeasureNeeded = false;
		debug = false;
		lastFrameTime = 0;
	}

	/**
	 * Null until an image is set and both target dimensions are positive. startRequest(null) only
	 * clears the current drawable.
	 */
	private Request createRequest(RequestGroup image, Transformation transformation) {
		return image == null || targetWidth <= 0 || targetHeight <= 0 ? null :
				new Request(image, transformation, targetWidth, targetHeight);
	}

	private void updateTargetSize(int width, int height) {
		// The width is picked in this order: override, then the argument if positive, then the
		// view's default. It is then adjusted, multiplied, and capped at ceil(dp * maxDpScale).
		// For example, if pxToDp(900) gives 300 and maxDpScale is 2, the cap is 600, so 900
		// becomes 600.
		width = widthOverride != null ? widthOverride : width > 0 ? width : getDefaultImageWidth();
		width = adjustWidth(width);
		if(width > 0 && sizeMultiplier != 1f)
			width = Math.round(width * sizeMultiplier);
		if(width > 0)
			width = Math.min(width, Math.round((float) Math.ceil(Dimens.pxToDp(width) * maxDpScale)));

		height = heightOverride != null ? heightOverride : height > 0 ? height : getDefaultImageHeight();
		height = adjustHeight(height);
		if(height > 0 && sizeMultiplier != 1f)
			height = Math.round(height * sizeMultiplier);
		if(height > 0)
			height = Math.min(height, Math.round((float) Math.ceil(Dimens.pxToDp(height) * maxDpScale)));

		// A non-positive dimension leaves the target unchanged. For example, a size multiplier of
		// 0 turns the width into 0.
		if(width > 0 && height > 0 && (sizePending || width != targetWidth || height != targetHeight)) {
			boolean hadSize = (targetHeight > 0 && targetWidth > 0);
			targetWidth = width;
			targetHeight = height;

			// Without custom images only the target is stored and nothing is reloaded.
			if(hasCustomImages) {
				// If the size was already known and the frame changed less than 1000 ms ago, the
				// reload is deferred. A later call, such as the next onPreDraw, performs it
				// because sizePending stays true.
				if(hadSize && lastFrameTime + 1000 > System.currentTimeMillis()) {
					sizePending = true;
				}else {
					sizePending = false;
					updateForState();
				}
			}
		}
	}

	private void applyDrawable(Drawable d, boolean animate) {
		// While detached, the drawable is held only weakly. onAttachedToWindow applies it, or
		// reloads the main image if it was collected.
		if(isAttachedToWindow()) {
			pendingDrawable = null;
			TransitionImageDrawable.setImageAnimated(this, d, animate && isCrossFadeAllowed());
		}else pendingDrawable = new WeakReference<>(d);
	}

	private void startRequest(Request request) {
		// The old image is cleared before every new request, even when the request is null.
		pendingDrawable = null;
		setImageDrawable(null);
		if(request != null)
			ImageLoader.getInstance().load(this, request);
	}

	/**
	 * Updates this {@link AsyncImageView} based on its current {@link #state}<br>
	 * Pre: The {@link #state} field is set to a valid value
	 */
	private void updateForState() {
		switch(state) {
			case STATE_EMPTY: {
				showEmptyImage();
				break;
			}
			case STATE_ERROR: {
				showErrorImage();
				break;
			}
			case STATE_LOADING: {
				showLoadingImage();
				break;
			}
			case STATE_MAIN: {
				loadMainImage();
				break;
			}
			default: throw new IllegalStateException();
		}
	}

	private void updateDisplayedImage(Request request) {
		if(!currentDisplayedImage.setValue(request.image))
			currentDisplayedImage.fireChange();//Fire event because request's related objects has changed
	}

	/**
	 * Loads the main image, by cancelling the placeholder request and starting a new one using the main image.<br>
	 * If {@link #mainImage} is null, the empty image is shown instead. No request is started while
	 * {@link #targetWidth} or {@link #targetHeight} aren't greater than 0.
	 */
	private void loadMainImage() {
		if(mainImage == null) {
			showEmptyImage();
			return;
		}
		state = STATE_MAIN;
		// The placeholder is cancelled, but a running main request is not cancelled here;
		// mainRequest is simply replaced.
		cancelPlaceholderRequest();

		mainRequest = createRequest(mainImage, mainTransformation);
		startRequest(mainRequest);
	}

	private void cancelPlaceholderRequest() {
		if(placeholderRequest != null) {
			placeholderRequest.cancel();
			placeholderRequest = null;
		}
	}

	private void cancelMainRequest() {
		if(mainRequest != null) {
			mainRequest.cancel();
			mainRequest = null;
		}
	}

	/**
	 * Shows the loading image, by starting a new placeholder request using the loading image.
	 * Used by {@link #updateForState()}
	 */
	private void showLoadingImage() {
		state = STATE_LOADING;
		// The main request is left running so its result can replace the loading image.
		placeholderRequest = createRequest(loadingImage, null);
		startRequest(placeholderRequest);
	}

	/**
	 * Shows the empty image, by cancelling all requests and starting a new one using the placeholder's empty image.
	 * Used by {@link #updateForState()}
	 */
	private void showEmptyImage() {
		state = STATE_EMPTY;
		cancelPlaceholderRequest();
		cancelMainRequest();
		placeholderRequest = createRequest(emptyImage, null);
		startRequest(placeholderRequest);
	}

	/**
	 * Shows the error image, by cancelling all requests and starting a new one using the placeholder's error image.
	 * Used by {@link #updateForState()}
	 */
	private void showErrorImage() {
		state = STATE_ERROR;
		cancelPlaceholderRequest();
		cancelMainRequest();
		placeholderRequest = createRequest(errorImage, null);
		startRequest(placeholderRequest);
	}

	/**
	 * Allows subclasses to adjust the measured height before the {@link #sizeMultiplier} is applied.
	 *
	 * @param height the measured height
	 * @return the height that must be set (before applying {@link #sizeMultiplier})
	 */
	protected int adjustHeight(int height) {
		return height;
	}

	/**
	 * Method to notify if an image loaded successfully
	 *
	 * @param request The request that was loaded succesfully
	 * @param result The LoadResult that resulted from that request
	 */
	@Override
	public final void onImageLoaded(Request request, LoadResult result) {
		// Requests are compared by identity, so callbacks for replaced requests are ignored.
		if(request == mainRequest) {// Load of main image succeeded
			// This clears the retry flag set by onImageFailed.
			mainLoadFailed = false;
			cancelPlaceholderRequest();
			if(result == null)
				showEmptyImage();
			else {
				updateDisplayedImage(request);
				// The image cross-fades only when coming from a placeholder state. state is
				// updated after this call because the animate flag reads the old value.
				applyDrawable(result.getMutableDrawable(getResources()), state != STATE_MAIN);
				state = STATE_MAIN;
			}
		}else if(request == placeholderRequest) {
			if(result == null) {
				// Outside the empty state, a placeholder with no result falls back to the empty
				// image. In the empty state it just clears the drawable, so showEmptyImage is not
				// started again.
				if(state != STATE_EMPTY)
					showEmptyImage();
				else {
					updateDisplayedImage(request);
					applyDrawable(null, false);
				}
			}else {
				updateDisplayedImage(request);
				applyDrawable(result.getMutableDrawable(getResources()), true);
			}
		}
	}

	/**
	 * Returns if the bitmaps shown by this {@link AsyncImageView} may be reused; subclasses can
	 * forbid it.
	 */
	public boolean canReuseBitmap() {
		return true;
	}

	/**
	 * Returns if this {@link AsyncImageView} should apply a cross-fade animation when applying a new image
	 * by default it is set to true.
	 *
	 * @return true if a cross fade animation should be added, false otherwise
	 */
	protected boolean isCrossFadeAllowed() {
		return true;
	}

	/**
	 * Allows subclasses to adjust the measured width before the {@link #sizeMultiplier} is applied.
	 *
	 * @param width the measured width
	 * @return the width that must be set (before applying {@link #sizeMultiplier})
	 */
	protected int adjustWidth(int width) {
		return width;
	}

	/**
	 * Method to notify if an image loading failed
	 *
	 * @param request the request that resulted in an error
	 * @param result the LoadResult that resulted from that request
	 */
	@Override
	public final void onImageFailed(Request request, LoadResult result) {
		if(request == mainRequest)// Load of main image failed
			mainLoadFailed = true;
		if(request == mainRequest || request == placeholderRequest) {
			// A failed loading placeholder just clears the image. A failed main request, or a
			// failed empty placeholder, shows the result's drawable if there is one, and the error
			// image otherwise.
			if(request != mainRequest && state != STATE_EMPTY) {
				updateDisplayedImage(request);
				applyDrawable(null, false);
			}else {
				if(result != null) {
					updateDisplayedImage(request);
					applyDrawable(result.getMutableDrawable(getResources()), false);
				}else showErrorImage();
			}
		}
	}

	/**
	 * Method to notify when an image is ready to be loaded but not immediately
	 *
	 * @param request The request that is ready
	 * @param result The LoadResult that resulted from that request
	 */
	@Override
	public final void onImageReady(Request request, LoadResult result) {
		if(request == mainRequest) {
			// A main request that is not yet ready shows the loading image while the main load
			// continues.
			if(result == null)
				showLoadingImage();
			else {
				state = STATE_MAIN;
				updateDisplayedImage(request);
				applyDrawable(result.getMutableDrawable(getResources()), false);
			}
		}else if(request == placeholderRequest && state != STATE_MAIN) {
			updateDisplayedImage(request);
			applyDrawable(result == null ? null : result.getMutableDrawable(getResources()), true);
		}
	}

	/**
	 * Returns a readable value which contains the current RequestGroup this AsyncImageView is displaying
	 */
	public ReadableValue<RequestGroup> getCurrentDisplayedImage() {
		return currentDisplayedImage;
	}

	protected final int getDefaultImageHeight() {
		// Falls back from the laid-out size to the measured size to the default from onMeasure,
		// and gives -1 if none is positive.
		return getHeight() > 0 ? getHeight() :
				getMeasuredHeight() > 0 ? getMeasuredHeight() :
						defaultHeight > 0 ? defaultHeight : -1;
	}

	protected final int getDefaultImageWidth() {
		return getWidth() > 0 ? getWidth() :
				getMeasuredWidth() > 0 ? getMeasuredWidth() :
						defaultWidth > 0 ? defaultWidth : -1;
	}

	public RequestGroup getMainImage() {
		return mainImage;
	}

	/**
	 * Gets the maximum number of pixels per dp at which images of this {@link AsyncImageView} are loaded.<br>
	 * The default value is 4.
	 *
	 * @return the maximum number of pixels per dp
	 */
	public float getMaxDpScale() {
		return maxDpScale;
	}

	public RequestGroup getOnEmptyImage() {
		return emptyImage;
	}

	public RequestGroup getOnErrorImage() {
		return errorImage;
	}

	public RequestGroup getOnLoadingImage() {
		return loadingImage;
	}

	/**
	 * Checks if this view is currently attached to a window.
	 *
	 * @return True if this view is attached to a window, false otherwise.
	 * @see #onAttachedToWindow()
	 * @see #onDetachedFromWindow()
	 */
	@Override
	public boolean isAttachedToWindow() {
		// Before KitKat there is no super.isAttachedToWindow, so a window token is used to tell
		// whether the view is attached.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			return super.isAttachedToWindow();
		else return getWindowToken() != null;
	}

	@Override
	protected void onAttachedToWindow() {
		if(pendingDrawable != null) {
			Drawable d = pendingDrawable.get();
			pendingDrawable = null;
			if(d != null)
				setImageDrawable(d);
			else loadMainImage();
		}
		// After more than 500 ms detached, only slot 1 of the transition is kept, so an unfinished
		// cross-fade does not resume.
		if(System.currentTimeMillis() > detachTime + 500) {
			//If the view was detached for a while, the current TransitionImageDrawable is cleared:
			Drawable drawable = getDrawable();
			if(drawable instanceof TransitionImageDrawable) {
				//Replace the image with the current slot 1, so any transition is discarded
				setImageDrawable(((TransitionImageDrawable) drawable).getDrawable(1));
			}
		}
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
		// Retries a main load that failed while the view was detached.
		if(mainLoadFailed && mainImage != null)
			loadMainImage();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The view does not hold its drawable strongly while detached. detachTime feeds the 500 ms
		// check in onAttachedToWindow.
		pendingDrawable = getDrawable() == null ? null : new WeakReference<>(getDrawable());
		setImageDrawable(null);//Remove the attached drawable before detaching
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnPreDrawListener(this);

		detachTime = System.currentTimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// getClipChildren exists only from API 18, so older versions always clip.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !(getParent() instanceof ViewGroup)
				|| !((ViewGroup) getParent()).getClipChildren()) {
			//Clip to this view's bounds when the parent doesn't clip its children
			int save = canvas.save();
			canvas.clipRect(0, 0, getWidth(), getHeight());
			super.onDraw(canvas);
			canvas.restoreToCount(save);
		}else {
			super.onDraw(canvas);
		}
	}

	/**
	 * Stores the default sizes from the measure specs, measures this view and then updates the target size
	 *
	 * @param widthMeasureSpec Horizontal space requirements as imposed by the parent
	 * @param heightMeasureSpec Vertical space requirements as imposed by the parent
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if(widthMode != MeasureSpec.UNSPECIFIED)
			defaultWidth = MeasureSpec.getSize(widthMeasureSpec);
		else defaultWidth = 100;//Default when the width is unspecified
		if(heightMode != MeasureSpec.UNSPECIFIED)
			defaultHeight = MeasureSpec.getSize(heightMeasureSpec);
		else defaultHeight = 100;
		defaultWidth = MathUtils.minCapped(defaultHeight * 2, defaultWidth);
		// This line uses the defaultWidth already updated above, so the order of these two lines
		// matters.
		defaultHeight = MathUtils.minCapped(defaultWidth * 2, defaultHeight);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);//Call this AFTER defaultWidth and defaultHeight have been set

		// updateTargetSize may set a drawable, which can call requestLayout during the measure.
		// The flag records that so a second measure happens in this same pass.
		measuring = true;
		remeasureNeeded = false;
		try {
			updateTargetSize(getMeasuredWidth(), getMeasuredHeight());
		}finally {
			measuring = false;
		}

		if(remeasureNeeded)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);//A layout was requested meanwhile, so measure again
	}

	@Override
	public boolean onPreDraw() {
		// -1 makes updateTargetSize use the override or the current size. This runs on every
		// frame, so deferred size changes are applied here.
		updateTargetSize(-1, -1);
		// Returns true so drawing always proceeds.
		return true;
	}

	@Override
	public void requestLayout() {
		super.requestLayout();

		if(measuring)//A layout was requested while measuring
			remeasureNeeded = true;//So set the flag to true and perform another onMeasure pass
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Records the time that updateTargetSize uses to defer reloads right after a frame change.
		lastFrameTime = System.currentTimeMillis();
		return super.setFrame(left, top, right, bottom);
	}

	public void setMainImage(RequestGroup mainImage) {
		// Clears any pending retry. It also marks the images as custom so later size changes
		// reload them.
		this.mainLoadFailed = false;
		this.hasCustomImages = true;
		this.mainImage = mainImage;
		cancelMainRequest();
		loadMainImage();
	}

	public void setMainTransformation(Transformation mainTransformation) {
		this.mainTransformation = mainTransformation;
		// Reloads even when the transformation is unchanged.
		loadMainImage();
	}

	/**
	 * Sets the maximum number of pixels per dp at which images of this {@link AsyncImageView} are loaded.<br>
	 * The default value is 4.
	 *
	 * @param maxDpScale the maximum number of pixels per dp
	 */
	public void setMaxDpScale(float maxDpScale) {
		// The new scale takes effect only on the next updateTargetSize, for example from onPreDraw
		// or onMeasure.
		this.maxDpScale = maxDpScale;
	}

	/**
	 * Sets the image that will be shown when this {@link AsyncImageView} is empty.<br>
	 * If it is currently displaying the empty image, the new one is loaded immediately.
	 *
	 * @param imageInfo the imageInfo of the image to show when this AsyncImageView shows an empty Image
	 */
	public void setOnEmptyImage(RequestGroup imageInfo) {
		this.hasCustomImages = true;
		// A null image is allowed: createRequest returns null and the view is just cleared.
		this.emptyImage = imageInfo;
		if(state == STATE_EMPTY)
			updateForState();
	}

	public void setOnErrorImage(RequestGroup imageInfo) {
		this.hasCustomImages = true;
		this.errorImage = imageInfo;
		if(state == STATE_ERROR)
			updateForState();
	}

	public void setOnLoadingImage(RequestGroup imageInfo) {
		this.hasCustomImages = true;
		this.loadingImage = imageInfo;
		if(state == STATE_LOADING)
			updateForState();
	}

	/**
	 * Sets the multiplier applied to the target width and height of this {@link AsyncImageView}.
	 * Default is 1, setting it to 0.5 will divide sizes by 2.
	 *
	 * @param sizeMultiplier the multiplier for the target size
	 */
	public void setSizeMultiplier(float sizeMultiplier) {
		this.sizeMultiplier = sizeMultiplier;
		// Applied immediately. For example, with 0.5 a 200 px width becomes a 100 px target.
		updateTargetSize(-1, -1);
	}
}

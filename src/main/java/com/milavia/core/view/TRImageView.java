/*
 * Extends Fresco's SimpleDraweeView to load images from URL strings, Uris or resources. It tracks
 * the shown source in url and imageUri so that repeated requests for the same source are skipped.
 * URL and Uri loads go through startRequest, which attaches controllerListener; that listener
 * promotes pendingUrl to url once a static bitmap arrives, passes the bitmap to an optional
 * BitmapListener and shows the failure image on error. Inside a TRBaseRecycleView, found by
 * walking up the parents, URL loads made while it scrolls accept only memory-cache hits, and
 * onScrollIdle reissues them as full fetches. The class also mirrors ImageView scale types onto
 * the Fresco hierarchy and catches and logs OutOfMemoryError and other exceptions in most setters.
 */
package com.milavia.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.milavia.components.log.Logger;
import com.milavia.components.utils.AppState;

/**
 * Fresco 加载
 */

public class TRImageView extends SimpleDraweeView implements TRBaseRecycleView.OnScrollIdleListener {

    /**
     * URL whose static bitmap was last delivered to the listener; every other setter clears it,
     * and setImageUrl skips a request equal to it.
     */
    private String url;
    /**
     * URL most recently requested by setImageUrl; it becomes url when its final image arrives and
     * is reissued by onScrollIdle.
     */
    private String pendingUrl;
    private boolean syncScaleType = true;
    /**
     * -1 means no placeholder or failure image; setDefaultImg accepts only positive ids.
     */
    private int placeholderResId = -1;
    private int failureResId = -1;
    private BitmapListener bitmapListener;
    private TRBaseRecycleView recycleView;
    /**
     * True when the last URL request was limited to the bitmap memory cache because the list was
     * scrolling; onScrollIdle reloads only in that case.
     */
    private boolean useBitmapCache = false;
    private View anchorView;
    /**
     * Set once the parent walk has ended without a list, so later calls skip the walk.
     */
    private boolean parentSearched = false;
    private boolean autoPlay = false;

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }

    public TRImageView(Context context) {
        super(context);
        init();
    }

    public TRImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttributes(attrs);
    }

    public TRImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        applyAttributes(attrs);
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the android:src resource id from the XML attributes and routes it through the
     * overridden setImageResource, which also clears url and imageUri.
     */
    private void applyAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        int resId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        if (resId == -1) {
            return;
        }
        setImageResource(resId);
    }


    private void init() {
        updateScaleType();
    }

    /**
     * The super call comes first so that updateScaleType reads the new value. Calls made while the
     * superclass constructor runs see syncScaleType as false, because field initializers run only
     * after it returns, and init() mirrors the scale type once construction reaches it.
     */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(scaleType);
        if (syncScaleType) {
            updateScaleType();
        }
    }

    /**
     * Maps the ImageView scale type to Fresco's; MATRIX and any unlisted value fall to FIT_CENTER.
     */
    private void updateScaleType() {
        ImageView.ScaleType scaleType = this.getScaleType();

        ScalingUtils.ScaleType type = ScalingUtils.ScaleType.FIT_CENTER;
        switch (scaleType) {
            case FIT_XY:
                type = ScalingUtils.ScaleType.FIT_XY;
                break;
            case FIT_START:
                type = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_CENTER:
                type = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_END:
                type = ScalingUtils.ScaleType.FIT_END;
                break;
            case CENTER:
                type = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
                type = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                type = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            default:
                break;
        }

        // the hierarchy may not be ready yet
        if (getHierarchy() != null) {
            getHierarchy().setActualImageScaleType(type);
        }
    }

    /**
     * Ids that are zero, negative or equal to the current one are ignored. The placeholder is
     * applied at once; the failure id is only stored, for onFailure and for setImageUrl with a
     * null url.
     */
    public void setDefaultImg(int placeHolderResId, int failRestId) {
        try {
            if (placeHolderResId != placeholderResId && placeHolderResId > 0) {
                placeholderResId = placeHolderResId;
                getHierarchy().setPlaceholderImage(placeHolderResId);
            }
            if (failRestId != failureResId && failRestId > 0) {
                failureResId = failRestId;
            }
        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setListener(BitmapListener listener) {
        bitmapListener = listener;
    }

    /**
     * Returns silently on a null uri or a non-positive size. Because url, pendingUrl and imageUri
     * are cleared, no duplicate check applies and a new request always starts.
     */
    public void setImagePath(Uri uri, int width, int height) {
        if (width <= 0 || height <= 0 || uri == null) {
            return;
        }
        try {
            url = null;
            pendingUrl = null;
            imageUri = null;
            startRequest(ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width, height))
                    .setProgressiveRenderingEnabled(true).build());

        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Resizes to the screen size held in AppState when both dimensions are known, otherwise
     * requests the image at full size.
     */
    public void setImagePathWithScreenSize(Uri uri) {
        ResizeOptions resizeOptions = null;
        if (AppState.screenWidth <= 0 || AppState.screenHeight <= 0) {
            resizeOptions = null;
        } else {
            resizeOptions = new ResizeOptions(AppState.screenWidth, AppState.screenHeight);
        }
        setImagePath(resizeOptions, uri);
    }

    public void setImagePathWithScreenSize(String url) {
        ResizeOptions resizeOptions = null;
        if (AppState.screenWidth <= 0 || AppState.screenHeight <= 0) {
            resizeOptions = null;
        } else {
            resizeOptions = new ResizeOptions(AppState.screenWidth, AppState.screenHeight);
        }
        setImageUrl(resizeOptions, url);
    }

    public void setImagePath(ResizeOptions resizeOptions, Uri uri) {
        try {
            // Only this method records imageUri and other setters clear it, so passing the same
            // Uri here again is ignored only while it is still the latest request.
            if (uri == null || uri.equals(imageUri)) {
                return;
            }
            imageUri = uri;
            url = null;
            pendingUrl = null;
            ImageRequestBuilder builder = (ImageRequestBuilder.newBuilderWithSource(uri)).setProgressiveRenderingEnabled(true);
            // Without resize options the image is decoded at its own size.
            if (resizeOptions != null) {
                builder.setResizeOptions(resizeOptions);
            }
            ImageRequest request = builder.build();
            startRequest(request);

        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The clear applies to the memory caches of the shared Fresco pipeline, so every image loses
     * its cached bitmap, not only this view's.
     */
    public void setImageURI(Uri uri, boolean notUseCache) {
        if (uri == null) {
            return;
        }
        try {
            if (notUseCache) {
                Fresco.getImagePipeline().clearMemoryCaches();
            }
            url = null;
            pendingUrl = null;
            imageUri = null;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
            startRequest(request);
        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Default listener used by startRequest; a replacement set through setControllerListener takes
     * over url promotion, the BitmapListener callback and the failure image, which this one
     * otherwise handles.
     */
    ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            onImageSet(id, imageInfo, animatable);
        }

        // Only static bitmaps pass the first check; for animated or other image info url stays
        // unset, so a repeated setImageUrl with that url reloads.
        public void onImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
            if (imageInfo == null || !(imageInfo instanceof CloseableStaticBitmap)) {
                return;
            }

            findRecycleParent();
            // After Uri loads pendingUrl is null, so url stays null.
            url = pendingUrl;
            if (bitmapListener == null) {
                return;
            }

            Bitmap bitmap = ((CloseableStaticBitmap) imageInfo).getUnderlyingBitmap();

            // A missing or already recycled bitmap is not passed to the listener.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            bitmapListener.onBitmap(bitmap);

        }

        // The failure image is set only when a positive failure id was given, and it is resolved
        // from the resource on each failure.
        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);

            if (failureResId <= 0) {
                return;
            }
            try {
                getHierarchy().setFailureImage(android.support.v4.content.ContextCompat.getDrawable(getContext(), failureResId));
            } catch (OutOfMemoryError oom) {
                Logger.logException(oom);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };


    public void setControllerListener(ControllerListener<ImageInfo> imageControllerListener) {
        this.controllerListener = imageControllerListener;
    }

    /**
     * Uri of the last setImagePath(ResizeOptions, Uri) request; every other setter clears it.
     */
    Uri imageUri = null;

    /**
     * Passing the current controller as the old one lets the builder reuse it for the new request.
     * The listener field is read at call time, so setControllerListener affects only later
     * requests.
     */
    private void startRequest(ImageRequest request) {
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request).setOldController(getController()).setAutoPlayAnimations(true);

        setController(builder.setControllerListener(controllerListener).build());
    }

    /**
     * Each rounding setter replaces any rounding params set earlier on the hierarchy.
     */
    public void setCircle() {
        RoundingParams roundingParams = RoundingParams.asCircle();
        getHierarchy().setRoundingParams(roundingParams);
    }

    public void setCircle(int borderWidth, int borderColor) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        roundingParams.setBorder(borderWidth, borderColor);
        getHierarchy().setRoundingParams(roundingParams);
    }

    public void setRectRadius(int radius) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
        getHierarchy().setRoundingParams(roundingParams);
    }

    public void setRectRadiusBorder(int radius, int borderWidth, int borderColor) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
        roundingParams.setBorder(borderWidth, borderColor);
        getHierarchy().setRoundingParams(roundingParams);
    }

    public void setImageUrl(String url, int placeholder, int fail) {
        setDefaultImg(placeholder, fail);
        setImageUrl(url);
    }

    public void setImageUrl(String url) {
        setImageUrl(null, url);
    }

    public void setImageUrl(ResizeOptions resizeOptions, String url, int placeholder, int fail) {
        setDefaultImg(placeholder, fail);
        setImageUrl(resizeOptions, url);
    }


    /**
     * A size with a non-positive width or height is dropped, so the image loads unresized.
     */
    public void setImageUrl(ResizeOptions resizeOptions, String url) {
        if (resizeOptions != null && (resizeOptions.width <= 0 || resizeOptions.height <= 0)) {
            resizeOptions = null;
        }

        try {
            findRecycleParent(); // try to find parent list

            ImageRequest request = null;
            if (url == null) {
                // if url is not set, just setImageResource.
                this.url = null;
                setImageResource(failureResId);
                return;
            }

            // skip when this url is already shown
            if (this.url == null || !url.equals(this.url)) {
                // url stays cleared until the listener confirms the load, so a second call with
                // the same url before then starts another request.
                this.url = null;
                pendingUrl = url;
                imageUri = null;
                Uri uri = Uri.parse(url);
                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true);
                // No list, or a list at rest, allows a full fetch; findRecycleParent runs first so
                // that a list can be found before this check.
                if (recycleView == null || !recycleView.isScrolling()) {
                    builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
                    useBitmapCache = false;
                } else {
                    // while the list scrolls, only the memory cache is used; the full load follows when it stops
                    useBitmapCache = true;
                    builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.BITMAP_MEMORY_CACHE);
                }
                if (resizeOptions != null) {
                    builder.setResizeOptions(resizeOptions);
                }
                request = builder.build();

                startRequest(request);
            }
        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clearing url and imageUri makes a later request for the previous source load again instead
     * of being skipped.
     */
    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
            this.url = null; // the shown image no longer comes from a url
            this.imageUri = null;
        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        try {
            super.setImageBitmap(bm);
            this.url = null; // the shown image no longer comes from a url
            this.imageUri = null;
        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        try {
            super.setImageDrawable(drawable);
            this.url = null;
            this.imageUri = null;
        } catch (OutOfMemoryError oom) {
            Logger.logException(oom);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only the idle listener is removed; recycleView is kept so onAttachedToWindow can register
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {

        try {
            super.onDetachedFromWindow();
            if (getContext() != null && getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                anchorView = null; // release anchor view when the activity is finishing
            }
            if (recycleView != null) {
                recycleView.removeScrollIdleListener(this);

            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Re-registers only with a list found earlier; the first registration happens in
     * findRecycleParent.
     */
    @Override
    protected void onAttachedToWindow() {

        try {
            super.onAttachedToWindow();
            if (recycleView != null) {
                recycleView.setImageViewOnQDScrollListener(this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Reports the measured size to the optional listener after each measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureListener != null) {
            measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Walks up the view parents until it reaches a TRBaseRecycleView, which it stores and
     * registers with. The walk stops at the window's decor view, at a view of the decor view's
     * class, or beyond the direct parent when the context is not an Activity. A call made before
     * the view has a parent ends the search for good.
     */
    private void findRecycleParent() {
        if (parentSearched || recycleView != null) {
            return;
        }
        ViewParent parent = getParent();

        if (parent == null || !(parent instanceof View)) {
            parentSearched = true;
            return;
        }
        View parentView = (View) parent;
        while (parentView != null) {

            if (parentView instanceof TRBaseRecycleView) {
                recycleView = (TRBaseRecycleView) parentView;
                recycleView.setImageViewOnQDScrollListener(this);
                return;
            } else {
                View decorView = null;
                if (getContext() instanceof Activity) {
                    decorView = ((Activity) getContext()).getWindow().getDecorView();
                } else {
                    parentSearched = true;
                    return;
                }

                if (parentView == decorView) { // reached the window's decor view
                    parentSearched = true;
                    return;

                } else if (decorView.getClass().getName().equals(parentView.getClass().getName())) { // stop at a view of the decor view's class
                    parentSearched = true;
                    return;
                } else {

                    // continue to find above
                    ViewParent grandparent = parentView.getParent();
                    // Returns without setting parentSearched, so the next call walks again.
                    if (grandparent == null || !(grandparent instanceof View)) {
                        return;
                    }
                    parentView = (View) grandparent;
                }
            }
        }
    }


    private MeasureListener measureListener;

    public interface MeasureListener {
        void onMeasured(int x, int y);
    }

    public void setOnMeasureListener(MeasureListener listener) {
        this.measureListener = listener;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Acts only when the last URL request was memory-cache only. Clearing url stops setImageUrl
     * from skipping the repeat, and the reissued request uses a full fetch if the list no longer
     * reports scrolling.
     */
    @Override
    public void onScrollIdle() {
        if (TextUtils.isEmpty(pendingUrl) || !useBitmapCache) {
            return;
        }
        this.url = null;
        setImageUrl(pendingUrl);

    }

    /**
     * Returns null unless a URL load has completed.
     */
    @Override
    public String toString() {
        return this.url;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Unlike startRequest, this controller has no listener, and url, pendingUrl and imageUri keep
     * their earlier values, so the duplicate checks still refer to the previous load.
     */
    public void setBlurredImageUrl(String url, int radius) {

        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new BlurPostprocessor(getContext(), radius))
                    .build();
            PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                    .setOldController(getController());
            setController(builder.setImageRequest(request).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

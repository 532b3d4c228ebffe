/*
 * Fresco drawee view that adds zooming and tapping through a PhotoViewAttacher and drives optional
 * error, loading and progress views while an image loads. setPhotoUri checks the uri and the
 * network, then builds a Fresco controller. It wraps the caller's listener so that load callbacks
 * switch the attacher matrix on or off, pass the image size to the attacher and call setStatus.
 * setStatus is where the overlay views are shown or hidden, where the delayed loading and ticker
 * tasks are started or cancelled, and where StatusListener is notified.
 */
package com.milavia.joga.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.milavia.components.analytics.NetworkUtils;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.MiscUtils;
import com.milavia.joga.application.TRApplication;
import com.funny.joga.R;

public class TRPhotoDraweeView extends SimpleDraweeView {
    /**
     * Supplies the zoom matrix applied in onDraw; initAttacher recreates it when it is missing or
     * no longer has an image view.
     */
    private PhotoViewAttacher photoAttacher;
    //图片加载过程状态监听
    public interface StatusListener {
        void onStatusChanged(int status);
    }

    private StatusListener statusListener;
    private TextView mStatusText; //加载失败时的提示文本
    private TRCircleProgressView progressView; //进度条
    private View loadingView; //加载中视图
    private View errorView; //加载失败视图，点击重新加载
    private boolean matrixEnabled = true;
    /**
     * mPhotoUri is the uri most recently requested and is kept for retries; mLastUri and
     * mLastUriLoaded let a repeat request with the same Uri object skip loading once that load has
     * finished.
     */
    private Uri mPhotoUri;
    private Uri mLastUri;
    private boolean mLastUriLoaded;

    public TRPhotoDraweeView(Context context) {
        super(context);
        initAttacher();
    }

    public TRPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttacher();
    }

    public TRPhotoDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttacher();
    }

    /**
     * 设置图片加载过程监听器也就是状态通知器
     */
    public void setOnStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }


    /**
     * 图片加载过程进度条定时器(Ticker刷新百分比)
     */
    private Runnable progressTicker = new Runnable() {
        //刷新当前进度
        @Override
        public void run() {
            if (progressView != null) {
                // Each run reads the progress view's newest requested value and advances it by
                // two: 10 becomes 12, then 14. Rescheduling stops once 90 has been set, which
                // leaves the final jump to 100 for setStatus(STATUS_SUCCESS).
                int lastProgress = progressView.getLastProgress() + 1;
                if (lastProgress < 90) { //不给到进度100，等待加载完成后再填满
                    setProgress(++lastProgress);
                    postDelayed(progressTicker, 60); //延迟刷新进度task
                }
            }
        }
    };

    /**
     * 开始加载500毫秒后仍未完成时显示loading
     */
    private Runnable showLoadingTask = new Runnable() {
        @Override
        public void run() {
            // Posted by setStatus for STATUS_LOADING_PROGRESS; if no other status has been set
            // within 500 ms, this switches to STATUS_LOADING, which shows the loading view and
            // starts the ticker.
            setStatus(STATUS_LOADING);
        }
    };

    private Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            setStatus(STATUS_SUCCESS);
        }
    };

    //进度条回调
    private ProgressBarDrawable.ProgressListener progressListener = new ProgressBarDrawable.ProgressListener() {
        @Override
        public void onProgress(int progress) {
        }
    };

    /**
     * 初始化 attacher，并给图片层级设置进度条drawable
     */
    protected void initAttacher() {
        // Runs from every constructor and again on attach, because onDetachedFromWindow cleans up
        // the attacher. A new attacher is made only when none exists or its image view is null,
        // and a fresh ProgressBarDrawable is installed into the hierarchy on each call.
        if (photoAttacher == null  || photoAttacher.getImageView() == null) {
            photoAttacher = new PhotoViewAttacher(this);
        }
        ProgressBarDrawable drawable = new ProgressBarDrawable();
        drawable.setProgressListener(progressListener); //进度条监听
        getHierarchy().setProgressBarImage(drawable); //为图片层级设置进度条drawable
    }

    public void setStatusView(View error, View loading, TextView statusText, TRCircleProgressView progress) {
        //状态错误，点击重新加载
        errorView = error;
        //状态加载等待
        loadingView = loading;
        //当前状态
        mStatusText = statusText;
        progressView = progress;
        // The click retries only when a uri is known; after setPhotoUri(null), mPhotoUri is null
        // and taps do nothing.
        if (errorView != null) {
            errorView.setOnClickListener(new OnClickListener() { //点击errorView重新加载
                @Override
                public void onClick(View v) {
                    if (mPhotoUri != null) {
                        retryLoad();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 重载onDraw，应用attacher的矩阵后绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The attacher matrix is concatenated between save and restoreToCount, so zoom and pan
        // affect only this view's content and not later drawing on the canvas. It is skipped while
        // matrixEnabled is false, that is during loading and after failures, so placeholder and
        // error images draw unscaled.
        int saveCount = canvas.save(); //保存canvas状态
        if (matrixEnabled) {
            canvas.concat(photoAttacher.getDrawMatrix());
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount); //恢复 canvas状态

    }

    @Override
    protected void onAttachedToWindow() {
        // initAttacher runs before super so that a new attacher exists if an earlier detach
        // cleaned up the previous one.
        initAttacher();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (photoAttacher != null) {
            photoAttacher.cleanup();
        }
        super.onDetachedFromWindow();
    }

    //以下函数委托attacher获取和设置缩放等参数
    public float getMinimumScale() {
        // These delegates dereference photoAttacher directly; the constructors always create it.
        return photoAttacher.getMinimumScale();
    }

    public float getMediumScale() {
        return photoAttacher.getMediumScale();
    }

    public float getMaximumScale() {
        return photoAttacher.getMaximumScale();
    }

    public void setMinimumScale(float minimumScale) {
        photoAttacher.setMinimumScale(minimumScale);
    }

    public void setMediumScale(float mediumScale) {
        photoAttacher.setMediumScale(mediumScale);
    }

    public void setMaximumScale(float maximumScale) {
        photoAttacher.setMaximumScale(maximumScale);
    }

    public float getScale() {
        return photoAttacher.getScale();
    }

    public void setScale(float scale) {
        photoAttacher.setScale(scale);
    }

    public void setScale(float scale, boolean animate) {
        photoAttacher.setScale(scale, animate);
    }

    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        photoAttacher.setScale(scale, focalX, focalY, animate);
    }

    public void setOrientation(int orientation)
    {
        photoAttacher.setOrientation(orientation);
    }

    public void setZoomTransitionDuration(long milliseconds) {
        photoAttacher.setZoomTransitionDuration(milliseconds);
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        photoAttacher.setAllowParentInterceptOnEdge(allowParentInterceptOnEdge);
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
        photoAttacher.setOnDoubleTapListener(onDoubleTapListener);
    }

    public void setOnScaleChangeListener(OnScaleChangeListener onScaleChangeListener) {
        photoAttacher.setOnScaleChangeListener(onScaleChangeListener);
    }

    /**
     * 长按监听交给attacher处理
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        // The long-click listener is registered with the attacher rather than with the View
        // itself.
        photoAttacher.setOnLongClickListener(onLongClickListener);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener) {
        photoAttacher.setOnPhotoTapListener(onPhotoTapListener);
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        photoAttacher.setOnViewTapListener(onViewTapListener);
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoAttacher.getOnPhotoTapListener();
    }

    public OnViewTapListener getOnViewTapListener() {
        return photoAttacher.getOnViewTapListener();
    }


    //记录图片尺寸，供attacher计算onDraw()使用的矩阵
    public void setImageDimensions(int width, int height) {
        this.photoAttacher.setImageDimensions(width, height);
    }

    /**
     * 设置绘制时是否应用attacher的矩阵
     */
    public void setEnableDraweeMatrix(boolean enabled) {
        this.matrixEnabled = enabled;
    }

    public void setPhotoUri(Uri uri, ResizeOptions mResizeOptions, final BaseControllerListener<ImageInfo> listener) {
        AppState.logPhoto("setPhotoUri uri = " + uri + " mLastUri = " + mLastUri);
        mPhotoUri = uri;
        // A null uri is reported as a failure; mPhotoUri is now null, so the error view's click
        // will not retry.
        if (uri == null) {
            setStatus(STATUS_FAILED);
            return;
        }
        // Without a network the load is not attempted and the network-specific failure text is
        // shown.
        if (!NetworkUtils.isNetworkAvailable(TRApplication.getInstance())) {
            setStatus(STATUS_FAILED_NETWORK);
            return;
        }
        // Uri is compared by reference, so only the same Uri object that has already finished
        // loading short-circuits to success; an equal but separate Uri reloads.
        if (mLastUri == uri && mLastUriLoaded) {
            setStatus(STATUS_SUCCESS);
            return;
        }
        mLastUri = uri; //TRPhotoDraweeView记录uri
        mLastUriLoaded = false;
        // STATUS_LOADING_PROGRESS hides both overlays and arms the 500 ms showLoadingTask; the
        // progress view then starts at 10.
        setStatus(STATUS_LOADING_PROGRESS); //记录加载状态

        //初始进度
        if (progressView != null) {
            progressView.setProgress(10);
        }
        // The attacher matrix stays off until an intermediate or final image arrives with its
        // dimensions.
        matrixEnabled = false;
        // Progressive rendering lets intermediate scans arrive through onIntermediateImageSet, and
        // FULL_FETCH lets the request go all the way to the network.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        if (mResizeOptions != null) {
            requestBuilder.setResizeOptions(mResizeOptions);
        }
        //构建fresco controller
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setCallerContext(getContext());
        controllerBuilder.setImageRequest(requestBuilder.build());
        // Passing the old controller lets Fresco reuse it instead of building a new one.
        controllerBuilder.setOldController(getController()); //获取 SimpleDraweeView ---> DraweeController
        controllerBuilder.setAutoPlayAnimations(true); //自动播放
        controllerBuilder.setControllerListener( //自定义DraweeController listener
                createControllerListener(listener)
        );
        setController(controllerBuilder.build());
    }

    //包装外部listener，同步加载状态和矩阵设置
    private BaseControllerListener<ImageInfo> createControllerListener(final BaseControllerListener<ImageInfo> controllerListener) {
        // Each callback forwards to the caller's listener first and then updates this view's
        // state, so the caller sees the event before the status views change.
        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                if (controllerListener != null) {
                    controllerListener.onFinalImageSet(id, imageInfo, anim);
                }
                //恢复矩阵设置
                matrixEnabled = true;
                // mLastUriLoaded lets a later setPhotoUri with the same Uri object skip reloading;
                // the dimensions feed the attacher before the matrix is next drawn.
                mLastUriLoaded = true;
                if (imageInfo != null) {
                    setImageDimensions(imageInfo.getWidth(), imageInfo.getHeight());
                }
                //记录加载成功状态
                AppState.logPhoto("onFinalImageSet id = " + id + " ; imageInfo = " + imageInfo);
                // SUCCESS stops the ticker and the loading task and sets the progress view to 100.
                setStatus(STATUS_SUCCESS);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                if (controllerListener != null) {
                    controllerListener.onFailure(id, throwable);
                }
                //禁用矩阵
                matrixEnabled = false;
                //记录加载结果
                AppState.logPhoto("onFailure id = " + id + " ; throwable = " + throwable.toString());
                // Failure shows the error view, which retries on click.
                setStatus(STATUS_FAILED);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                if (controllerListener != null) {
                    controllerListener.onIntermediateImageSet(id, imageInfo);
                }
                //启用矩阵
                matrixEnabled = true;
                //记录图片尺寸
                if (imageInfo != null) {
                    // Intermediate scans enable the matrix with their own size, but the status is
                    // left unchanged, so the loading indicators keep running until the final
                    // image.
                    setImageDimensions(imageInfo.getWidth(), imageInfo.getHeight());
                }
                //记录日志
                AppState.logPhoto("onIntermediateImageSet id = " + id + " ; imageInfo = " + imageInfo);
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                super.onIntermediateImageFailed(id, throwable);
                if (controllerListener != null) {
                    controllerListener.onIntermediateImageFailed(id, throwable);
                }
                //禁用矩阵
                matrixEnabled = false;
                //记录加载失败日志
                AppState.logPhoto("onIntermediateImageFailed id = " + id + " ; throwable = " + throwable);
            }
        };
    }

    /**
     * These are the values StatusListener.onStatusChanged receives.
     */
    private static final int STATUS_FAILED = 2; //加载错误
    private static final int STATUS_FAILED_NETWORK = 3; //网络错误
    private static final int STATUS_LOADING = 4;//加载中
    private static final int STATUS_LOADING_PROGRESS = 5;
    private static final int STATUS_SUCCESS = 1; //加载完成

    private void retryLoad() {
        // Clearing mLastUri stops the same-uri shortcut from skipping the reload. The retry passes
        // no resize options and no listener, so the caller's listener does not receive this
        // attempt's callbacks.
        mLastUri = null;
        AppState.logPhoto("retryLoad");
        setPhotoUri(mPhotoUri, null, null);
    }

    //控制视图隐藏
    private void setStatus(int status) {
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
        // For STATUS_LOADING the ticker is posted here and again in the switch after a
        // removeCallbacks, which leaves one ticker pending.
        if (status == STATUS_LOADING) {
            // 开始定时刷新进度
            postDelayed(progressTicker, 60);
        } else { //停止进度刷新和loading显示任务
            // Any status other than STATUS_LOADING cancels showLoadingTask, so a load that
            // succeeds or fails within 500 ms never shows the loading view.
            removeCallbacks(progressTicker);
            removeCallbacks(showLoadingTask);
        }
        // setProgress goes through setProgressDelay and acts only while the progress view is
        // visible.
        if (status == STATUS_SUCCESS) { //显示成功，进度条100填充
            setProgress(100);
        }
        removeCallbacks(hideOverlayTask);
        // STATUS_LOADING_PROGRESS arms the delayed switch to STATUS_LOADING after 500 ms.
        if (status == STATUS_LOADING_PROGRESS) {
            postDelayed(showLoadingTask, 500);
        }
        switch (status) {
            //视图隐藏
            case STATUS_SUCCESS:
                setViewVisibility(errorView, View.GONE);
                setViewVisibility(loadingView, View.GONE);
                break;
            //显示加载中视图
            case STATUS_LOADING:
                setViewVisibility(errorView, View.GONE);
                setViewVisibility(loadingView, View.VISIBLE);
                removeCallbacks(progressTicker);
                postDelayed(progressTicker, 60);
                break;
            case STATUS_LOADING_PROGRESS:
                setViewVisibility(errorView, View.GONE);
                setViewVisibility(loadingView, View.GONE);
                break;
            case STATUS_FAILED:
                setViewVisibility(errorView, View.VISIBLE);
                setViewVisibility(loadingView, View.GONE);
                // mStatusText is used without a null check, so setStatusView must have supplied it
                // before a failure status is set.
                mStatusText.setText(R.string.as);
                break;
            case STATUS_FAILED_NETWORK:
                setViewVisibility(errorView, View.VISIBLE);
                setViewVisibility(loadingView, View.GONE);
                mStatusText.setText(R.string.h_);
                break;
        }
    }

    /**
     * Skipped while the progress view is absent or not VISIBLE; its lastProgress then does not
     * advance, so progressTicker sends the same step again on each run.
     */
    private void setProgress(int percent) {
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.setProgressDelay(percent);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        MiscUtils.setVisibilitySafe(view, visibility);
    }
}

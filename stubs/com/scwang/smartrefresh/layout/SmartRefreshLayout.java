// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh:SmartRefreshLayout), which is not served.
// A ViewGroup holding one content view (its child from the layout file) and an optional header.
// Pulling the content down past the header height (when it is scrolled to its top) starts a refresh;
// pulling it up by 60dp (when it is scrolled to its end) starts a load more. Each
// start calls the app's listeners; finishRefresh/finishLoadmore end it.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Unlike the library, this layout takes no footer and does no nested scrolling, and every move of
 * the header or content is set at once rather than animated.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * Finger travel is halved, so the header follows the finger at half speed.
     */
    private static final float DRAG_RATE = 0.5f;

    /**
     * Pull distance that starts a load more, and a refresh when there is no header, in dp.
     */
    private static final int PULL_TRIGGER_DP = 60;

    /**
     * Delayed finishes run on the main thread even while the layout is not attached to a window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final int touchSlop;
    private final int pullTrigger;

    private View content;
    private RefreshHeader header;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = false;
    private boolean enableHeaderTranslationContent = true;

    private OnRefreshListener refreshListener;
    private OnRefreshLoadmoreListener loadmoreListener;
    private OnMultiPurposeListener multiPurposeListener;

    private RefreshState state = RefreshState.NONE;
    private float downY;
    private boolean dragging;
    private int offset;

    private final ViewTreeObserver.OnScrollChangedListener autoLoadmoreWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Loads more once the content has been scrolled to its end.
            if (enableAutoLoadmore && content != null && content.canScrollVertically(-1)
                    && !content.canScrollVertically(1)) {
                autoLoadmore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullTrigger = Math.round(PULL_TRIGGER_DP * context.getResources().getDisplayMetrics().density);
    }

    // region content and header

    /**
     * The first child that is not the header is the content.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && (header == null || child != header.getView())) {
            content = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == content) {
            content = null;
        }
    }

    @Override
    public void setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        if (header != null) {
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        applyOffset();
    }

    /**
     * With no header the height is 0, so nothing shows above the content while pulling; the
     * library adds a default header of its own when the app sets none.
     */
    private int headerHeight() {
        return header == null ? 0 : header.getView().getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (header != null) {
            int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            header.getView().measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    /**
     * The content fills the layout; the header sits just above the top edge and is moved into view
     * by the pull offset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            View view = header.getView();
            view.layout(left, top - view.getMeasuredHeight(), left + view.getMeasuredWidth(), top);
        }
        if (state == RefreshState.REFRESHING) {
            offset = headerHeight();
        }
        applyOffset();
    }

    /**
     * Positive offsets pull the header down, negative ones pull the content up.
     */
    private void applyOffset() {
        if (header != null) {
            header.getView().setTranslationY(Math.max(offset, 0));
        }
        if (content != null) {
            content.setTranslationY(offset < 0 || enableHeaderTranslationContent ? offset : 0);
        }
    }

    // endregion

    // region settings and listeners

    @Override
    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    @Override
    public void setEnableLoadmore(boolean enabled) {
        enableLoadmore = enabled;
    }

    @Override
    public void setEnableAutoLoadmore(boolean enabled) {
        enableAutoLoadmore = enabled;
    }

    @Override
    public void setEnableHeaderTranslationContent(boolean enabled) {
        enableHeaderTranslationContent = enabled;
        applyOffset();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        refreshListener = listener;
        loadmoreListener = listener;
    }

    @Override
    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(autoLoadmoreWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(autoLoadmoreWatcher);
        super.onDetachedFromWindow();
    }

    // endregion

    // region refresh and load more

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, oldState, newState);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, oldState, newState);
        }
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state == RefreshState.REFRESHING || state == RefreshState.LOADING) {
            return false;
        }
        // The listeners run before this returns; the library first animates the header open and
        // starts the refresh afterwards.
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        if (!enableLoadmore || state == RefreshState.REFRESHING || state == RefreshState.LOADING) {
            return false;
        }
        startLoadmore();
        return true;
    }

    /**
     * Shows the header at full height, then calls the listeners (which may finish at once).
     */
    private void startRefresh() {
        offset = headerHeight();
        applyOffset();
        setState(RefreshState.REFRESHING);
        if (multiPurposeListener != null) {
            multiPurposeListener.onHeaderStartAnimator(header, headerHeight(), headerHeight());
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        offset = 0;
        applyOffset();
        setState(RefreshState.LOADING);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onLoadmore(this);
        }
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0, true);
    }

    @Override
    public void finishRefresh(boolean success) {
        finishRefresh(0, success);
    }

    /**
     * Ends the refresh after the given delay in milliseconds.
     */
    @Override
    public void finishRefresh(int delayed) {
        finishRefresh(delayed, true);
    }

    private void finishRefresh(int delayed, final boolean success) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.REFRESHING) {
                    return;
                }
                // Read once: the listener may remove itself from onHeaderFinish.
                OnMultiPurposeListener listener = multiPurposeListener;
                if (listener != null) {
                    // The outcome reaches only this listener; the header just sees a state change,
                    // where the library also calls the header's onFinish with it.
                    listener.onHeaderFinish(header, success);
                }
                // The header jumps back to 0 and the state goes straight to NONE, with no
                // refresh-finished state and no closing animation as in the library.
                offset = 0;
                applyOffset();
                setState(RefreshState.NONE);
            }
        };
        if (delayed > 0) {
            handler.postDelayed(finish, delayed);
        } else {
            finish.run();
        }
    }

    @Override
    public void finishLoadmore() {
        finishLoadmore(0);
    }

    /**
     * Ends the load more after the given delay in milliseconds.
     */
    @Override
    public void finishLoadmore(int delayed) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.LOADING) {
                    // Loading ends by going straight to NONE; the library passes through a
                    // load-finished state and animates its footer away.
                    setState(RefreshState.NONE);
                }
            }
        };
        if (delayed > 0) {
            handler.postDelayed(finish, delayed);
        } else {
            finish.run();
        }
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.REFRESHING;
    }

    @Override
    public boolean isLoadmoreFinished() {
        // In the library this flag means all data has been loaded (set through
        // setLoadmoreFinished); here it only tells whether no load more is running.
        return state != RefreshState.LOADING;
    }

    // endregion

    // region pulling

    private boolean canPullDown() {
        return enableRefresh && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return enableLoadmore && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state != RefreshState.NONE && !dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return state == RefreshState.NONE && (enableRefresh || enableLoadmore);
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = event.getY() - downY;
                    dragging = state == RefreshState.NONE
                            && ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp()));
                }
                if (dragging) {
                    pull((event.getY() - downY) * DRAG_RATE);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void pull(float distance) {
        int headerHeight = headerHeight();
        if (distance > 0 && canPullDown()) {
            // The offset follows the halved finger travel without limit; the library damps the
            // drag and caps it at a multiple of the header height.
            offset = Math.round(distance);
            int trigger = headerHeight > 0 ? headerHeight : pullTrigger;
            setState(offset >= trigger ? RefreshState.RELEASE_TO_REFRESH : RefreshState.PULL_DOWN_TO_REFRESH);
            if (multiPurposeListener != null && header != null) {
                multiPurposeListener.onHeaderPulling(header, headerHeight == 0 ? 0f : (float) offset / headerHeight, offset, headerHeight, headerHeight);
            }
        } else if (distance < 0 && canPullUp()) {
            offset = Math.round(distance);
            setState(-offset >= pullTrigger ? RefreshState.RELEASE_TO_LOAD : RefreshState.PULL_UP_TO_LOAD);
        } else {
            offset = 0;
            setState(RefreshState.NONE);
        }
        applyOffset();
    }

    private void release() {
        if (state == RefreshState.RELEASE_TO_REFRESH) {
            startRefresh();
        } else if (state == RefreshState.RELEASE_TO_LOAD) {
            startLoadmore();
        } else {
            if (state == RefreshState.PULL_DOWN_TO_REFRESH && multiPurposeListener != null && header != null) {
                int headerHeight = headerHeight();
                multiPurposeListener.onHeaderReleasing(header, headerHeight == 0 ? 0f : (float) offset / headerHeight, offset, headerHeight, headerHeight);
            }
            // A pull released short of the trigger snaps back at once instead of rebounding.
            offset = 0;
            applyOffset();
            setState(RefreshState.NONE);
        }
    }

    // endregion
}

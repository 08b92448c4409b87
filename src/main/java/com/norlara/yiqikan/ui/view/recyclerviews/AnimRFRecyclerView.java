package com.norlara.yiqikan.ui.view.recyclerviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header and footer views, pull-down refresh and load-more at the end.
 * Pulling down at the top stretches the first header (up to setScaleRatio times its height, fading
 * towards setHeaderImageMinAlpha) under a round indicator drawn in setColor's colours; released
 * past half the stretch it calls onRefresh, and the indicator stays until refreshComplate.
 * Stopping with the last row shown calls onLoadMore and shows the footers until loadMoreComplate.
 * The adapter given to setAdapter binds its own positions; getAdapter returns the wrapper.
 */
public class AnimRFRecyclerView extends RecyclerView {

    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_FOOT = -2000;

    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footViews = new ArrayList<>();
    private Adapter adapter;
    private WrapAdapter wrapAdapter;
    private LoadDataListener loadDataListener;

    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    private boolean refreshing;
    private boolean loadingMore;

    private float scaleRatio = 1.5f;
    private long headerImageDurationMillis = 300L;
    private float headerImageMinAlpha = 0.5f;
    private int progressColor = Color.WHITE;
    private int bgColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The stretched header, its height and layout height before the pull, and the stretch. */
    private View headerImage;
    private int headerImageHeight;
    private int headerParamsHeight;
    private int pullDistance;
    private int maxPullDistance;
    private ValueAnimator backAnimator;
    private boolean touching;
    private float lastTouchY;

    public AnimRFRecyclerView(Context context) {
        super(context);
    }

    public AnimRFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface LoadDataListener {
        void onRefresh();

        void onLoadMore();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
    }

    public void addFootView(View view) {
        footViews.add(view);
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public void setColor(int progressColor, int bgColor) {
        this.progressColor = progressColor;
        this.bgColor = bgColor;
    }

    public void setHeaderImageDurationMillis(long headerImageDurationMillis) {
        this.headerImageDurationMillis = headerImageDurationMillis;
    }

    public void setHeaderImageMinAlpha(float headerImageMinAlpha) {
        this.headerImageMinAlpha = headerImageMinAlpha;
    }

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    /** Hides the refresh indicator; harmless when no refresh is showing. */
    public void refreshComplate() {
        refreshing = false;
        invalidate();
    }

    /** Hides the footers shown while loading more. */
    public void loadMoreComplate() {
        if (loadingMore) {
            loadingMore = false;
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        wrapAdapter = new WrapAdapter();
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof AnimRFLinearLayoutManager) {
            ((AnimRFLinearLayoutManager) layout).setOverScrollListener(new OverScrollListener() {
                @Override
                public void overScrollBy(int overScroll) {
                    // A drag past the top starts stretching the first header.
                    if (overScroll < 0 && touching && refreshEnable && !refreshing && pullDistance == 0
                            && !headerViews.isEmpty() && headerViews.get(0).getParent() != null) {
                        headerImage = headerViews.get(0);
                        headerImageHeight = headerImage.getHeight();
                        headerParamsHeight = headerImage.getLayoutParams().height;
                        maxPullDistance = (int) (headerImageHeight * (scaleRatio - 1));
                        if (maxPullDistance > 0) {
                            setPullDistance(-overScroll / 2);
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (backAnimator != null) {
                    backAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullDistance > 0) {
                    setPullDistance(pullDistance + (int) ((e.getY() - lastTouchY) / 2));
                    lastTouchY = e.getY();
                    if (pullDistance == 0) {
                        // Back at the top: the list scrolls on from this point.
                        MotionEvent down = MotionEvent.obtain(e);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(down);
                        down.recycle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (pullDistance > 0) {
                    releasePull();
                }
                break;
        }
        lastTouchY = e.getY();
        return super.dispatchTouchEvent(e);
    }

    private void setPullDistance(int distance) {
        pullDistance = Math.max(0, Math.min(distance, maxPullDistance));
        ViewGroup.LayoutParams params = headerImage.getLayoutParams();
        params.height = pullDistance > 0 ? headerImageHeight + pullDistance : headerParamsHeight;
        headerImage.setLayoutParams(params);
        headerImage.setAlpha(1 - (1 - headerImageMinAlpha) * pullDistance / maxPullDistance);
        invalidate();
    }

    /** Refreshes when pulled at least half way, then springs the header back. */
    private void releasePull() {
        if (pullDistance >= maxPullDistance / 2 && loadDataListener != null) {
            refreshing = true;
            loadDataListener.onRefresh();
        }
        backAnimator = ValueAnimator.ofInt(pullDistance, 0);
        backAnimator.setDuration(headerImageDurationMillis);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullDistance((Integer) animation.getAnimatedValue());
            }
        });
        backAnimator.start();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadMoreEnable && !loadingMore && !refreshing
                && loadDataListener != null && adapter != null
                && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()
                >= headerViews.size() + adapter.getItemCount() - 1) {
            loadingMore = true;
            wrapAdapter.notifyDataSetChanged();
            scrollToPosition(wrapAdapter.getItemCount() - 1);
            loadDataListener.onLoadMore();
        }
    }

    /** Draws the refresh indicator: a disc in bgColor with an arc in progressColor. */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (refreshing || pullDistance > 0) {
            float radius = 16 * getResources().getDisplayMetrics().density;
            float cx = getWidth() / 2f;
            float cy = radius * 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bgColor);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4);
            paint.setColor(progressColor);
            float sweep = refreshing ? 300 : 300f * pullDistance / maxPullDistance;
            canvas.drawArc(new RectF(cx - radius / 2, cy - radius / 2, cx + radius / 2, cy + radius / 2),
                    -90, sweep, false, paint);
        }
    }

    /** Puts the headers before and, while loading more, the footers after the adapter's rows. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return headerViews.size() + adapter.getItemCount() + (loadingMore ? footViews.size() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                return TYPE_HEADER + position;
            }
            position -= headerViews.size();
            if (position < adapter.getItemCount()) {
                return adapter.getItemViewType(position);
            }
            return TYPE_FOOT + position - adapter.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                return new ViewHolder(headerViews.get(viewType - TYPE_HEADER)) {
                };
            }
            if (viewType >= TYPE_FOOT && viewType < TYPE_FOOT + footViews.size()) {
                return new ViewHolder(footViews.get(viewType - TYPE_FOOT)) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            position -= headerViews.size();
            if (position >= 0 && position < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, position);
            }
        }
    }
}

/*
 * Extends ListView with an optional IndexOverlay that setFastScrollEnabled(true) creates and that
 * is drawn on top of the list, laid out on size changes and given the adapter. Touches that the
 * overlay's hitTest accepts are intercepted from child rows, and onTouchEvent gives the overlay
 * first claim on each event before the list sees it. When flingEnabled is set, flings also notify
 * the overlay. The two indexBar flags are exposed through getters, and changing either one lays
 * the overlay out again.
 */
package com.selmetix.wfc.enterprise.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.indexlist.IndexOverlay;

/**
 * 索引列表(带滑动索引)
 */
public class IndexableListView extends ListView {

    /**
     * Off by default; the fling listener reads it through isFlingEnabled.
     */
    public boolean flingEnabled = false;

    public boolean indexBarWarpHeight = true;
    public boolean indexBarDrawTopSec = true;

    /**
     * Static accessor that the anonymous fling listener uses to read the current overlay field.
     */
    public static IndexOverlay getIndexBar(final IndexableListView view) {
        return view.indexBar;
    }

    public boolean isFlingEnabled() {
        return flingEnabled;
    }

    public boolean isIndexBarDrawTopSec() {
        return indexBarDrawTopSec;
    }

    public boolean isIndexBarWarpHeight() {
        return indexBarWarpHeight;
    }

    /**
     * Null while fast scrolling is disabled; every use checks for null.
     */
    public IndexOverlay indexBar = null;

    public GestureDetector gestureDetector = null;
    public boolean fastScrollEnabled = false;

    public IndexableListView(final Context context) {
        super(context);
    }

    public IndexableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing the overlay after the list puts it on top.
        super.draw(canvas);
        if (this.indexBar != null) {
            this.indexBar.draw(canvas);
        }
    }

    @Override
    public boolean isFastScrollEnabled() {
        return this.fastScrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Returning true takes the gesture from child rows so that this view's onTouchEvent
        // receives it.
        if ((this.indexBar != null) && (this.indexBar.hitTest(event.getX(), event.getY()))) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.indexBar != null) {
            this.indexBar.layout(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if ((this.indexBar != null) && this.indexBar.onTouchEvent(event)) {
            return true;
        }

        // The detector is created lazily on the first touch that the overlay does not consume.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(IndexableListView.this.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onFling(
                                MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            final IndexOverlay indexBar = getIndexBar(IndexableListView.this);
                            if ((indexBar != null) && isFlingEnabled()) {
                                indexBar.onScroll();
                            }
                            return super.onFling(e1, e2, velocityX, velocityY);
                        }
                    });
        }

        // The detector's result is ignored, so the list always handles the event as well.
        this.gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    @Override
    public void setFastScrollEnabled(final boolean enabled) {
        // Overrides ListView's own fast scroll without calling super, so only the overlay is
        // switched. Disabling hides and drops the overlay, and enabling again creates a new one.
        this.fastScrollEnabled = enabled;
        if (enabled) {
            if (this.indexBar == null) {
                this.indexBar = new IndexOverlay(getContext(), this);
            }
        } else if (this.indexBar != null) {
            this.indexBar.hide();
            this.indexBar = null;
        }

    }

    public void setIndexBarDrawTopSec(boolean indexBarDrawTopSec) {
        this.indexBarDrawTopSec = indexBarDrawTopSec;
        if (this.indexBar != null) {
            // Lays the overlay out again with the current size and zero old size, then redraws.
            this.indexBar.layout(getWidth(), getHeight(), 0, 0);
            invalidate();
        }
    }

    public void setIndexBarWarpHeight(boolean indexBarWarpHeight) {
        this.indexBarWarpHeight = indexBarWarpHeight;
        if (this.indexBar != null) {
            this.indexBar.layout(getWidth(), getHeight(), 0, 0);
            invalidate();
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        // The overlay gets the adapter here only if it already exists, so enable fast scrolling
        // before setting the adapter.
        if (this.indexBar != null) {
            this.indexBar.setAdapter(adapter);
        }
    }

}

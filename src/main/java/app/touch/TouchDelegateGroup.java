/*
 * Gives several views touch areas larger than their bounds through one delegate.
 * expandTouchAreaInsets waits for a layout pass, grows the view's hit rect by dp amounts converted
 * to pixels, and adds an ExpandedTouchDelegate for the result. onTouchEvent then offers each event
 * to every registered delegate.
 */
package app.touch;

import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import app.pinyin.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TouchDelegateGroup extends ExpandedTouchDelegate {

    public List<ExpandedTouchDelegate> delegates = new ArrayList<>(8);

    public TouchDelegateGroup(View delegateView) {
        // With an empty rect, the inherited hit test goes unused, because the override below does
        // all routing.
        super(new Rect(), delegateView);
    }

    public void addDelegate(ExpandedTouchDelegate delegate) {
        this.delegates.add(delegate);
    }

    public void expandTouchArea(final View view, final int expand) {

        expandTouchAreaInsets(view, expand, expand, expand, expand);
    }

    public void expandTouchAreaInsets(final View view,
                                      final int top, final int left, final int bottom, final int right) {

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // From API 16 the listener removes itself, so the rect is measured once, after the
                // view has a size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                Rect bounds = new Rect();
                view.getHitRect(bounds);

                bounds.top -= DensityUtil.dpToPx(top);
                bounds.left -= DensityUtil.dpToPx(left);
                bounds.bottom += DensityUtil.dpToPx(bottom);
                bounds.right += DensityUtil.dpToPx(right);

                addDelegate(new ExpandedTouchDelegate(bounds, view));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;
        float x = event.getX();
        float y = event.getY();

        for (ExpandedTouchDelegate expandedDelegate : delegates) {

            // Each delegate rewrites the event location, so the original coordinates are restored
            // before every call.
            event.setLocation(x, y);
            // The delegate call sits left of ||, so every delegate runs even after one has handled
            // the event.
            handled |= expandedDelegate.onTouchEvent(event) || handled;

        }
        return handled;
    }
}

package app.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Forwards gestures that start inside bounds to delegateView, wherever that view sits.
 */
public class ExpandedTouchDelegate extends TouchDelegate {

    public int touchSlop;
    public Rect hitRect;
    public Rect slopRect;

    public View delegateView;
    public boolean touchStarted;

    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);
        this.hitRect = bounds;
        this.touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        // The slop rect is bounds grown by the touch slop on every side. With a slop of 8,
        // (0,0,100,50) becomes (-8,-8,108,58).
        this.slopRect = new Rect(bounds);
        this.slopRect.inset(-touchSlop, -touchSlop);
        this.delegateView = delegateView;
    }

    /**
     * A gesture is taken over when its down event lies in the hit rect; later events
     * count as hits while they stay inside the hit rect grown by the touch slop.
     *
     * @param event event
     * @return whether the delegate view handled the event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        boolean sendToDelegate = false;
        // Defaults to true, so DOWN and CANCEL always land on the delegate's center.
        boolean hit = true;
        boolean handled;


        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                // Only DOWN sets touchStarted and only CANCEL clears it. After UP it keeps its
                // value until the next DOWN.
                touchStarted = hitRect.contains(touchX, touchY);
                sendToDelegate = touchStarted;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = touchStarted;
                hit = slopRect.contains(touchX, touchY);
                break;

            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = touchStarted;
                touchStarted = false;
                break;
        }

        if (sendToDelegate) {

            if (hit) {
                // Translate the point to the center of the wrapped delegater View.
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            } else {
                // Outside our bounds. Offset the point away from the delegate view.
                event.setLocation(-(touchSlop * 2), -(touchSlop * 2));
            }

            // The event's location has been rewritten in place. A caller reusing the event must
            // restore it.
            handled = delegateView.dispatchTouchEvent(event);

        } else {
            handled = false;
        }

        return handled;
    }
}

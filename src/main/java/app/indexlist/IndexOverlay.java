package app.indexlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.SectionIndexer;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.indexablelistview.IndexableListView;

public class IndexOverlay {
    public static int textColor = Color.parseColor("#353535");

    public static final int STATE_HIDE = 0;
    public static final int STATE_FADE_IN = 1;
    public static final int STATE_SHOW = 2;
    public static final int STATE_FADE_OUT = 3;

    public float density;
    public float scaledDensity;
    public float alpha;
    public RectF overlayRect;
    public float indexWidth;
    public float padding;
    public float offset;
    public float bubbleRadius;
    public int viewWidth;
    public int viewHeight;

    public int state = 0;
    public int selectedIndex = -1;
    public boolean touching = false;
    public IndexableListView listView = null;
    public SectionIndexer sectionIndexer = null;
    public String[] sections = null;

    public IndexOverlay(Context context, IndexableListView listView) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.listView = listView;
        // With fling disabled the bar starts fully opaque; setState is bypassed so no fade is
        // scheduled, and since STATE_FADE_OUT schedules nothing in that mode this class never
        // fades it out.
        state = listView.isFlingEnabled() ? STATE_HIDE : STATE_FADE_IN;
        alpha = listView.isFlingEnabled() ? 0 : 1;
        setAdapter(this.listView.getAdapter());
        // On a density-2 screen this gives a 40 px column, 20 px padding and a 10 px bubble inset.
        indexWidth = 20 * density;
        padding = 10 * density;
        offset = 0 * density;
        bubbleRadius = 5 * density;
    }

    /**
     * Accepts y inside overlayRect and x no more than 1.5 padding (15 dp) left of its left edge,
     * with no right bound; nothing hits before layout.
     */
    public boolean hitTest(float x, float y) {
        if (overlayRect == null) {
            return false;
        } else {
            return (x + padding * 1.5 >= overlayRect.left) &&
                    (y >= overlayRect.top) &&
                    (y <= overlayRect.top + overlayRect.height());
        }
    }

    public void draw(Canvas canvas) {

        if ((overlayRect == null) || (state == STATE_HIDE)) return;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (((touching) ? 66 : 0) * alpha));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(overlayRect, 5 * density, 5 * density, paint);

        if ((sections == null) || (sections.length <= 0)) {
            return;
        }
        if (selectedIndex >= 0) {
            Paint blackPaint = new Paint();
            blackPaint.setColor(Color.BLACK);
            blackPaint.setAlpha(128);
            blackPaint.setAntiAlias(true);
            blackPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(50 * scaledDensity);
            // The bubble is a square sized to the 50 sp text height plus bubbleRadius on each
            // side, centered in the view.
            float width = textPaint.measureText(sections[selectedIndex]);
            float bubbleSize = bubbleRadius * 2 + textPaint.descent() - textPaint.ascent();
            RectF bubbleRect = new RectF((viewWidth - bubbleSize) / 2,
                    (viewHeight - bubbleSize) / 2,
                    (viewWidth - bubbleSize) / 2 + bubbleSize,
                    (viewHeight - bubbleSize) / 2 + bubbleSize);
            canvas.drawRoundRect(bubbleRect, 5 * density, 5 * density, blackPaint);

            int indexForDraw = sectionForIndex(selectedIndex);
            if ("\u2191".equals(sections[indexForDraw])) {
                //绘制放大镜图标
                BitmapDrawable drawBackSearchIcon = ((BitmapDrawable) listView.getContext().getResources().getDrawable(R.drawable.indexablelistview_search_l));
                Bitmap bitmap = drawBackSearchIcon.getBitmap();
                float leftMargin = 0;
                float topMargin = 0;
                if (bubbleSize > bitmap.getWidth()) {
                    leftMargin = (bubbleSize - bitmap.getWidth()) / 2;
                }
                if (bubbleSize > bitmap.getHeight()) {
                    topMargin = (bubbleSize - bitmap.getHeight()) / 2;
                }
                canvas.drawBitmap(bitmap,
                        bubbleRect.left + leftMargin - 1,
                        bubbleRect.top + topMargin + 1,
                        textPaint);
            } else {
                canvas.drawText(sections[indexForDraw],
                        bubbleRect.left + (bubbleSize - width) / 2 - (1),
                        bubbleRect.top + bubbleRadius - textPaint.ascent() + (1), textPaint);
            }
        }

        Paint indexPainter = new Paint();
        indexPainter.setColor(textColor);
        indexPainter.setAlpha((int) (222 * alpha));
        indexPainter.setAntiAlias(true);
        indexPainter.setTextSize(12 * scaledDensity);

        // The padded bar is split into equal bands, one per visible section; paddingTop centers
        // each line of text within its band.
        float availableHeight = overlayRect.height() - 2 * padding;
        float sectionHeight = availableHeight / sectionCount();
        float paddingTop = (sectionHeight - (indexPainter.descent() - indexPainter.ascent())) / 2;

        for (int i = 0; i < sections.length; ++i) {
            if (i == 0 && ("\u2191".equals(sections[i]))) {
                if (listView.isIndexBarDrawTopSec()) { //索引条上画“搜索按钮”
                    drawSearchIcon(canvas, indexPainter);
                }
                continue;
            }
            float paddingLeft = (indexWidth - indexPainter.measureText(sections[i])) / 2;
            int indexForDraw = i - sectionForIndex(0);
            canvas.drawText(sections[i],
                    overlayRect.left + paddingLeft,
                    overlayRect.top + padding + indexForDraw * sectionHeight + paddingTop - indexPainter.ascent(),
                    indexPainter);
        }

    }

    /**
     * 绘制“搜索”图标
     */
    public final void drawSearchIcon(Canvas canvas, Paint painter) {
        BitmapDrawable drawBackSearchIcon = ((BitmapDrawable) listView.getContext().getResources().getDrawable(R.drawable.indexablelistview_search_sb));
        Bitmap bitmap = drawBackSearchIcon.getBitmap();
        float paddingLeft = 0;
        if (indexWidth > bitmap.getWidth()) {
            paddingLeft = (indexWidth - bitmap.getWidth()) / 2;
        }
        canvas.drawBitmap(bitmap,
                overlayRect.left + paddingLeft,
                overlayRect.top + padding,
                painter);
    }

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (state) {
                case STATE_HIDE:
                    break;
                case STATE_FADE_IN:
                    // Fade in closes 20% of the gap to 1 per tick: 0, 0.2, 0.36, 0.488 and so on
                    // passes 0.9 after 11 ticks, about 110 ms, then snaps to 1.
                    alpha = (float) (alpha + (1 - alpha) * 0.2);
                    if (alpha > 0.9) {
                        alpha = 1;
                        setState(STATE_SHOW);
                    }
                    listView.invalidate();
                    // This tick is posted even after switching to STATE_SHOW, so on the next tick
                    // the STATE_SHOW case moves the bar into STATE_FADE_OUT.
                    scheduleAnimation(10);
                    break;
                case STATE_SHOW:
                    setState(STATE_FADE_OUT);
                    break;
                case STATE_FADE_OUT:
                    // Fade out keeps 80% per tick: from 1 it drops below 0.1 after 11 ticks and
                    // snaps to 0, hiding the bar.
                    alpha = (float) (alpha - alpha * 0.2);
                    if (alpha < 0.1) {
                        alpha = 0;
                        setState(STATE_HIDE);
                    }
                    listView.invalidate();
                    scheduleAnimation(10);
                    break;
            }
        }
    };

    public final void scheduleAnimation(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    /**
     * With top 0, height 300, padding 20 and 26 sections each band is 260 / 26 = 10 px, so y = 75
     * gives (75 - 20) / 10 = 5; points outside the padded area clamp to the first or last section.
     */
    public final int sectionForY(float y) {
        if ((sections == null) || (sectionCount() == 0)) return 0;
        if (y < overlayRect.top + padding)
            return 0;
        if (y >= overlayRect.top + overlayRect.height() - padding)
            return sectionCount() - 1;
        return (int) ((y - overlayRect.top - padding) /
                ((overlayRect.height() - 2 * padding) / sectionCount()));
    }

    public final int sectionCount() {
        //是否显示向上icon
        if (listView.isIndexBarDrawTopSec() == false && ("\u2191".equals(sections[0]))) {// 搜索icon
            return sections.length - 1;
        } else {
            return sections.length;
        }
    }

    private int sectionForIndex(int index) {
        if (sections != null && sections.length > 0 && !listView.isIndexBarDrawTopSec() && "\u2191".equals(sections[0])) {
            return index + 1;
        }
        return index;
    }

    public void hide() {
        if (state == STATE_SHOW) {
            setState(STATE_FADE_OUT);
        }
    }

    public void layout(int width, int height, int l, int t) {
        if ((sections == null) || (sections.length == 0)) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
        float availableHeight = height - 2 * padding;
        float maxSections = 28.0f;
        // Few sections get extra room: 1 counts as 1.65 slots, 2 as 2.9 and 3 as 4.35; four or
        // more count as themselves.
        float sectionCount = sectionCount() > 3 ? sectionCount() : (sectionCount() * (sectionCount() == 1 ? 1.65f : 1.45f));
        // Each slot is 1/28 of the padded height: height 1000 and padding 20 give 960 / 28 ≈ 34.3,
        // and 4 sections leave 12 slots as inset, about 411 px, so the wrapped bar spans about 137
        // px.
        float paddingTop = (availableHeight / maxSections) * ((maxSections - sectionCount) / 2);
        if (this.listView.isIndexBarWarpHeight()) { //改变索引条高度为包裹内容。
            overlayRect = new RectF(width - offset - indexWidth, padding + paddingTop, width - offset, height - padding - paddingTop);
        } else {
            overlayRect = new RectF(width - offset - indexWidth, padding, width - offset, height - padding);
        }
    }

    /**
     * Returns true only for a down on a visible bar and for moves during that touch; all other
     * events are reported unconsumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if ((state == STATE_HIDE) || !hitTest(event.getX(), event.getY()))
                    return false;
                // Entering STATE_SHOW removes pending messages, so alpha stops changing while the
                // finger is down.
                setState(STATE_SHOW);
                touching = true;
                selectedIndex = sectionForY(event.getY());
                // sectionIndexer must be non-null here, which requires setAdapter to have received
                // an adapter implementing SectionIndexer.
                listView.setSelection(sectionIndexer.getPositionForSection(sectionForIndex(selectedIndex)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    selectedIndex = -1;
                }
                if (state == STATE_SHOW) {
                    setState(STATE_FADE_OUT);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (hitTest(event.getX(), event.getY())) {
                        selectedIndex = sectionForY(event.getY());
                        listView.setSelection(sectionIndexer.getPositionForSection(sectionForIndex(selectedIndex)));
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Header-wrapped adapters are unwrapped first; getSections must return a String[] because it
     * is cast. IndexableAdapter.rebuildSections creates a new array, so the overlay keeps the old
     * sections until setAdapter is called again.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            return;
        }
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    public final void setState(int s) {
        if ((s < STATE_HIDE) || (s > STATE_FADE_OUT)) {
            return;
        }
        state = s;
        switch (state) {
            case STATE_HIDE:
                handler.removeMessages(0);
                break;
            case STATE_FADE_IN:
                alpha = 0;
                scheduleAnimation(0);
                break;
            case STATE_SHOW:
                handler.removeMessages(0);
                break;
            // With fling enabled, fading out restarts from full opacity after a 3 s wait; with
            // fling disabled nothing is scheduled and the bar stays as it is.
            case STATE_FADE_OUT:
                if (listView.isFlingEnabled()) {
                    alpha = 1;
                    scheduleAnimation(3000);
                }
                break;
        }
    }

    /**
     * Scrolling shows a hidden bar; during fade-out it re-enters STATE_FADE_OUT, which with fling
     * enabled resets alpha to 1 and restarts the 3 s wait.
     */
    public void onScroll() {
        if (state == STATE_HIDE) {
            setState(STATE_FADE_IN);
        } else if (state == STATE_FADE_OUT) {
            setState(STATE_FADE_OUT);
        }
    }
}

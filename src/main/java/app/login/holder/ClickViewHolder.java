/*
 * Base RecyclerView holder that routes clicks on the item root and on selected child views through
 * its own listeners, which throttle repeated taps and then call the ItemClickListener with the
 * adapter position. Any listener already set on those views is read from View's internal
 * ListenerInfo by reflection and replayed after the item callback. Child views are wired in the
 * constructor from getClickableIds, and the root is wired when setItemListener is called.
 */
package app.login.holder;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.login.click.ClickThrottle;

import java.lang.reflect.Field;

public abstract class ClickViewHolder<DataType> extends RecyclerView.ViewHolder {
    public View rootView;
    public int[] clickableIds;
    public ItemClickListener itemListener;
    public View.OnClickListener clickListener;
    /**
     * Listeners that were on child views before wiring, keyed by view id; ids whose listener was
     * not captured have no entry.
     */
    public SparseArray<View.OnClickListener> childClickListeners;
    public boolean reflectionDisabled = false;

    public ClickViewHolder(View view) {
        super(view);
        this.rootView = view;
        childClickListeners = new SparseArray<>();
        // This runs during the superclass constructor, so an override must not read fields the
        // subclass initialises.
        this.clickableIds = getClickableIds();
        if (this.clickableIds != null && this.clickableIds.length > 0) {
            bindChildClickListeners();
        }
        if (itemListener != null) {
            bindRootClickListener();
        }
    }

    public int[] getClickableIds() {
        return null;
    }

    // Reads the click listener already set on the view through View's private ListenerInfo.
    public final View.OnClickListener findOriginalListener(View view) throws NoSuchFieldException, IllegalAccessException {
        Class<?> klz = view.getClass();
        // getDeclaredField only sees fields declared on that exact class, so the loop climbs to
        // View, which declares mListenerInfo.
        while (klz != View.class) {
            klz = klz.getSuperclass();
        }
        Field mListenerInfoField = klz.getDeclaredField("mListenerInfo");
        mListenerInfoField.setAccessible(true);
        Object mListenerInfoInstance = mListenerInfoField.get(view);
        Field mOnClickListenerField = mListenerInfoField.getType().getDeclaredField("mOnClickListener");
        mOnClickListenerField.setAccessible(true);
        return (View.OnClickListener) mOnClickListenerField.get(mListenerInfoInstance);
    }

    public final void bindChildClickListeners() {
        for (int id : clickableIds) {
            View child = rootView.findViewById(id);
            if (child != null) {
                // A child with no listener just gets childClickListener; otherwise its listener is
                // captured first so a click still reaches it.
                if (!child.hasOnClickListeners() || reflectionDisabled) {
                    child.setOnClickListener(childClickListener);
                } else {
                    try {
                        View.OnClickListener listener = findOriginalListener(child);
                        childClickListeners.put(id, listener);
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        // On failure nothing is stored for this id, yet finally still installs
                        // childClickListener, so the earlier listener stops being called.
                        Log.e("CleverHolder", e.getMessage());
                    } finally {
                        child.setOnClickListener(childClickListener);
                    }
                }
            }
        }
    }

    public final void bindRootClickListener() {
        // An existing root listener is left in place. A second setItemListener call therefore
        // returns here, but the new itemListener still takes effect because itemClickListener
        // reads the field on each click.
        if (rootView.hasOnClickListeners())
            return;
        rootView.setClickable(true);
        if (!rootView.hasOnClickListeners() || reflectionDisabled) {
            rootView.setOnClickListener(itemClickListener);
        } else {
            try {
                View.OnClickListener listener = findOriginalListener(rootView);
                clickListener = listener;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e("CleverHolder", e.getMessage());
            } finally {
                rootView.setOnClickListener(itemClickListener);
            }
        }
    }

    public final View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isRapidCall())
                return;
            // NO_POSITION is returned while the holder is detached or its position is pending, so
            // the callback is skipped then.
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                itemListener.onChildClick(v, getAdapterPosition());
            if (childClickListeners.get(v.getId()) != null)
                childClickListeners.get(v.getId()).onClick(v);
        }
    };

    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The key is the view's identity hash in hex plus "_", so each view is throttled on
            // its own with the 1000L window.
            if (ClickThrottle.isRepeatedCall(Integer.toHexString(System.identityHashCode(v)) + "_", 1000L))
                return;
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                itemListener.onItemClick(v, getAdapterPosition());
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    /**
     * Children are not rebound here, so disableReflection only affects the root binding.
     */
    public void setItemListener(ItemClickListener listener, boolean disableReflection) {
        this.itemListener = listener;
        this.reflectionDisabled = disableReflection;
        if (this.itemListener != null) {
            bindRootClickListener();
        }
    }
}

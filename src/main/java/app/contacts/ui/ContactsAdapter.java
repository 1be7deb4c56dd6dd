/*
 * List adapter that shows ContactUserInformation rows and starts a lettered header wherever a
 * row's first letter differs from the row above. Letters come from the first character of
 * firstPinyin: A to Z in upper case, or "#" for anything else. Headers form clean groups only if
 * the list is ordered by that letter. Touching a row highlights it; lifting the finger stores its
 * phone as the selection, redraws the list so that row shows the selected icon, and notifies the
 * listener.
 */
package app.contacts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.models.ContactUserInformation;

import app.indexlist.IndexableAdapter;
import app.pinyin.DensityUtil;
import app.pinyin.ScreenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsAdapter extends IndexableAdapter
        implements View.OnTouchListener {

    /**
     * The list passed to the constructor; setContacts refills this same object in place.
     */
    public List<Object> contacts;
    /**
     * Empty means no selection; getView compares it to each contact's userPhone.
     */
    public String selectedPhone = "";
    public ContactSelectListener listener;

    /**
     * One static drawable shared by every header: a vertical gradient from light to darker grey,
     * 25dp tall and screen-wide.
     */
    public static final ShapeDrawable gradientBackground = new ShapeDrawable(new Shape() {
        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setShader(new LinearGradient(0, 0, 0, DensityUtil.dpToPx(25f), 0xFFF8F8F8, 0xFFE5E5E5, Shader.TileMode.CLAMP));
            canvas.drawRect(new Rect(0, 0, ScreenInfo.screenWidth, DensityUtil.dpToPx(25f)), paint);
        }
    });

    public ContactsAdapter(Context context, List<Object> data) {
        super(context, data);
        contacts = data;
    }

    /**
     * Uses the first character after trimming: "zhang" gives "Z", "1abc" gives "#", and a null or
     * empty name gives "#".
     */
    public final String getSectionLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        } else {
            char ch = name.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(ch + "").matches()) {
                return (ch + "").toUpperCase();
            } else {
                return "#";
            }
        }
    }

    /**
     * Row 0 always starts a section because getItem(-1) returns null; otherwise it compares
     * letters, so "li" after "liu" gives false.
     */
    public final boolean isNewSection(int position) {
        if (getItem(position - 1) != null) {
            ContactUserInformation contact = (ContactUserInformation) getItem(position);
            ContactUserInformation preContact = (ContactUserInformation) getItem(position - 1);
            String currentStr = getSectionLetter(contact.firstPinyin);
            String previousStr = getSectionLetter(preContact.firstPinyin);
            return !currentStr.equals(previousStr);
        } else {
            return true;
        }
    }

    /**
     * data is copied before clearing, so passing the adapter's own list does not empty it; items
     * then points the base adapter at the same list.
     */
    public void setContacts(List<Object> data) {
        if (contacts == null) {
            contacts = new ArrayList<Object>();
        }
        List<Object> copy = new ArrayList<Object>(data);
        contacts.clear();
        contacts.addAll(copy);
        items = contacts;
        notifyDataSetChanged();
    }

    public void setOnContactSelectedListener(ContactSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null or empty list shows no rows.
        if (contacts == null || contacts.isEmpty()) {
            return 0;
        }
        return contacts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Negative positions give null so isNewSection can test the row before row 0; positions
        // past the end throw from the list.
        if (position < 0) {
            return null;
        }
        return contacts.get(position);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh row
        // is inflated and styled once.
        if (contentView == null || contentView.getTag() == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contacts, null);
            holder = new ViewHolder();
            holder.letterView = (TextView) contentView.findViewById(R.id.letter_view);
            holder.letterView.setTextColor(Color.BLACK);
            holder.letterView.setBackgroundDrawable(gradientBackground);
            holder.nameView = (TextView) contentView.findViewById(R.id.contact_name);
            holder.markView = (TextView) contentView.findViewById(R.id.contact_mark);
            holder.selectView = (ImageView) contentView.findViewById(R.id.select_btn);
            holder.selectView.setImageResource(R.drawable.region_filter);
            holder.bodyView = contentView.findViewById(R.id.body);
            holder.bodyView.setBackgroundColor(Color.WHITE);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        ContactUserInformation contact = (ContactUserInformation) contacts.get(position);
        // The contact rides on the row view's tag so onTouch can tell which contact was touched.
        holder.bodyView.setOnTouchListener(this);
        holder.bodyView.setTag(contact);

        if (isNewSection(position)) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(getSectionLetter(contact.firstPinyin));
        } else {
            holder.letterView.setVisibility(View.GONE);
        }

        Bitmap icon = contact.userIcon;
        String name = contact.userName;
        String mark = contact.userPhone;

        holder.nameView.setText(name);
        holder.markView.setText(mark);

        // Both branches set the icon, so a recycled row never keeps another contact's selected
        // state; every contact sharing the selected phone shows as selected.
        if (!TextUtils.isEmpty(selectedPhone) && selectedPhone.equals(contact.userPhone)) {
            holder.selectView.setImageResource(R.drawable.region_filtered);
        } else {
            holder.selectView.setImageResource(R.drawable.region_filter);
        }

        return contentView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down shows the pressed background; up clears it and selects; cancel only clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.drawable.gradientcolor);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundResource(0);
            Object tag = v.getTag();
            if (tag != null && tag instanceof ContactUserInformation) {
                ContactUserInformation contact = (ContactUserInformation) tag;
                selectedPhone = contact.userPhone;
                notifyDataSetChanged();
                // listener must be set before any row is released, since it is called without a
                // null check.
                listener.onContactSelected(contact);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundResource(0);
        }
        // Returning true consumes the down event, which is what keeps later up and cancel events
        // coming to this view.
        return true;
    }

    public interface ContactSelectListener {
        void onContactSelected(ContactUserInformation user);
    }

    /**
     * Caches a row's child views on its tag so recycled rows skip repeated lookups.
     */
    public static class ViewHolder {
        public TextView letterView;
        public TextView nameView;
        public TextView markView;
        public ImageView selectView;
        public View bodyView;
    }
}

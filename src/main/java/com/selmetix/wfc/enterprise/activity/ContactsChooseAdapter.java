/*
 * Fills an indexed contact list in which each row shows a contact's name and phone, a letter
 * header when its initial differs from the row above, and a tick on the single selected phone.
 * getView reuses rows through a ViewHolder, tags each row body with its contact and makes the
 * adapter that body's touch listener. On release, onTouch stores the touched contact's phone as
 * the selection, redraws the list and passes the contact to the registered listener. Header
 * letters come from getAlpha, which letterLeader compares between neighbouring rows.
 */
package com.selmetix.wfc.enterprise.activity;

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

import com.selmetix.wfc.enterprise.R;
import com.selmetix.wfc.enterprise.indexablelistview.ContactItem;
import com.selmetix.wfc.enterprise.indexablelistview.IndexableAdapter;
import com.selmetix.wfc.enterprise.models.ContactUserInformation;
import com.selmetix.wfc.enterprise.utils.StringUtils;
import com.selmetix.wfc.enterprise.utils.UIScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsChooseAdapter extends IndexableAdapter<ContactItem> implements View.OnTouchListener {
    public interface SelectedContactsItemListener {
        public void onSelected(ContactUserInformation userInfo);
    }

    private Context context;

    public boolean showLetter = true;
    private List<ContactItem> contactList;
    private SelectedContactsItemListener selListener;
    /**
     * Phone of the selected contact; while empty no row is ticked. Rows match it with equals, so
     * contacts sharing one phone are all ticked.
     */
    private String selectPhone = "";

    public ContactsChooseAdapter(Context context, List<ContactItem> list) {
        super(context, list);
        this.contactList = list;
        this.context = context;
    }

    /**
     * The list object kept since construction is refilled in place rather than swapped, so every
     * method here keeps reading the same object.
     */
    public void setContactList(List<ContactItem> lst) {
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        contactList.clear();
        contactList.addAll(lst);

        notifyDataSetChanged();
    }

    public void setSelectedContactsItemListener(SelectedContactsItemListener selectedContactsItemListener) {
        selListener = selectedContactsItemListener;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows.
        if (contactList != null && !contactList.isEmpty()) {
            return contactList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position gives null instead of throwing, which letterLeader relies on when it
        // looks above row 0.
        if (position < 0) {
            return null;
        }
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view without a holder tag is inflated fresh and gets its fixed styling once; recycled
        // views skip this.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_contacts,null);
            holder = new ViewHolder();

            holder.letterView = (TextView)convertView.findViewById(R.id.letter_view);
            holder.letterView.setTextColor(Color.BLACK);
            // letterBg is one static drawable shared by every header.
            holder.letterView.setBackgroundDrawable(letterBg);
            holder.userName = (TextView)convertView.findViewById(R.id.contact_name);
            holder.userMark = (TextView) convertView.findViewById(R.id.contact_mark);
            holder.selectedImage = ((ImageView) convertView.findViewById(R.id.select_btn));
            holder.selectedImage.setImageResource(R.drawable.region_filter);
            holder.mainLine = convertView.findViewById(R.id.body);
            holder.mainLine.setBackgroundColor(Color.WHITE);
            convertView.setTag(holder);
        }
        // Every item must be a ContactUserInformation, or this cast throws.
        ContactUserInformation userInfo = (ContactUserInformation) contactList.get(position);
        // Listener and tag are set on every bind because a recycled row may still carry another
        // contact.
        holder.mainLine.setOnTouchListener(this);
        holder.mainLine.setTag(userInfo);
        if (letterLeader(position)) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(getAlpha(userInfo.firstPinyin));
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
        Bitmap userIcon = userInfo.userIcon;
        String name = userInfo.userName;
        String phone = userInfo.userPhone;

        holder.userName.setText(name);
        holder.userMark.setText(phone);

        // With selectPhone "555" only a row whose phone is "555" shows region_filtered; any other
        // row is reset to region_filter.
        if(!TextUtils.isEmpty(selectPhone) && selectPhone.equals(userInfo.userPhone)) {
            holder.selectedImage.setImageResource(R.drawable.region_filtered);
        } else {
            holder.selectedImage.setImageResource(R.drawable.region_filter);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView letterView;
        View mainLine;
        TextView userName;
        TextView userMark;
        ImageView selectedImage;
    }

    /**
     * The first trimmed character becomes the upper-cased section letter: " zhang" gives "Z",
     * while "3abc", null and "" give "#".
     */
    private String getAlpha(String str) {
        if (TextUtils.isEmpty(str)) {
            return "#";
        }

        char leader = str.trim().substring(0, 1).charAt(0);
        Pattern p = Pattern.compile("^[A-Za-z]+$");
        if (p.matcher(leader + "").matches()) {
            return (leader + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * A header shows on row 0, where getItem(-1) is null, and wherever the initial changes: after
     * "Liu", "Li" shows none but "Ma" shows "M". All non-letter initials share the "#" group.
     */
    private boolean letterLeader(int position) {
        if (getItem(position - 1) != null) {
            ContactUserInformation curInfo = (ContactUserInformation) getItem(position);
            ContactUserInformation preInfo = (ContactUserInformation) getItem(position - 1);
            String curLeader = getAlpha(curInfo.firstPinyin);
            String preLeader = getAlpha(preInfo.firstPinyin);

            if (!curLeader.equals(preLeader)) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Draws a vertical gradient from lighter to darker grey across a screen-wide, 25dp-high
     * rectangle.
     */
    private static final ShapeDrawable letterBg = new ShapeDrawable(new Shape() {
        @Override
        public void draw(Canvas c, Paint p) {
            p.setShader(new LinearGradient(0, 0, 0, StringUtils.dipToPx(25), 0xfff8f8f8, 0xffe5e5e5, Shader.TileMode.CLAMP));
            c.drawRect(new Rect(0, 0, UIScreen.screenWidth, StringUtils.dipToPx(25)), p);
        }
    });

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The row stays highlighted from press until release or cancel; move events leave it
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.drawable.gradientcolor);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundResource(0);
            Object obj = v.getTag();
            // Only a row body tagged with a contact in getView can change the selection.
            if (obj != null && obj instanceof ContactUserInformation) {
                ContactUserInformation userInfo = (ContactUserInformation)obj;
                selectPhone = userInfo.userPhone;
                // The list is redrawn before the callback, so the tick moves to the new row. A
                // listener must be registered before any release, because it is called without a
                // null check.
                notifyDataSetChanged();
                selListener.onSelected(userInfo);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundResource(0);
        }
        // Returning true takes every touch event for the row body, so later events of the same
        // gesture also come here.
        return true;
    }
}

/*
 * A title bar made from an inflated layout holding left, center and right containers, a back
 * button and a title text. initViews inflates the layout and then calls layoutBars. layoutBars
 * sizes the root to the bar height, gives each side container a third of the screen or of the
 * given width, and sets contentHeight to 70% of the height, which setLeftView and setRightView
 * then use. Back-button clicks go to the OnBackListener. Touches on added side views are forwarded
 * to the touch listener on down (only for views tagged "TITLE") and on up.
 */
package com.selmetix.wfc.enterprise.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmetix.enterprise.R;

import app.pinyin.DensityUtil;
import app.pinyin.ScreenInfo;

public class NavigationBarView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
	public static final int BAR_HEIGHT = DensityUtil.dpToPx(44f); // 默认的导航栏高度
	public int barHeight; // 实际布局中使用的导航栏高度
	public RelativeLayout rootLayout; // 根View，即整个导航栏的容器
	public RelativeLayout mainBody; // 放置了中间内容和两侧返回、功能按钮的父容器
	public ImageButton backButton;
	public RelativeLayout leftContainer;
	public RelativeLayout rightContainer;
	public RelativeLayout centerContainer;
	public TextView titleView;
	public View leftView;
	public int contentHeight; // 内容组件的垂直尺寸
	public View.OnTouchListener listener;
	public OnBackListener onBackListener;

	public NavigationBarView(Context context) {
		super(context);
		int screenWidth = ScreenInfo.screenWidth;
		// barHeight must be set before initViews, which lays out with it.
		this.barHeight = BAR_HEIGHT;
		initViews(context);
	}

	public NavigationBarView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		int screenWidth = ScreenInfo.screenWidth;
		this.barHeight = BAR_HEIGHT;
		initViews(context);
	}

	public void resetViews() {
		if (backButton != null) {
			backButton = null;
		}
		leftView = null;
		titleView = null;
		// Containers are emptied and their references dropped; after this, addRightView does
		// nothing, and the other methods that use these fields depend on initViews running again.
		if (centerContainer != null) {
			centerContainer.removeAllViews();
			centerContainer = null;
		}
		if (leftContainer != null) {
			leftContainer.removeAllViews();
			leftContainer = null;
		}
		if (rightContainer != null) {
			rightContainer.removeAllViews();
			rightContainer = null;
		}
	}

	public final void initViews(Context context) {
		// Inflated into this view itself, so the views found below are its descendants.
		LayoutInflater.from(context).inflate(R.layout.navigationbar_view, this);
		rootLayout = ((RelativeLayout) findViewById(R.id.navigationbar_layout));
		mainBody = ((RelativeLayout) findViewById(R.id.main_body));
		leftContainer = ((RelativeLayout) findViewById(R.id.left_veiw));
		rightContainer = ((RelativeLayout) findViewById(R.id.right_view));
		centerContainer = ((RelativeLayout) findViewById(R.id.center_view));
		titleView = ((TextView) findViewById(R.id.titleView));
		backButton = ((ImageButton) findViewById(R.id.back_btn));
		layoutBars(0, this.barHeight);
	}

	public final void notifyBack() {
		if (onBackListener != null) {
			onBackListener.onBack();
		}
	}

	public void configureBackButton(int width, int height, int imageRes) {
		// 0 in either dimension means WRAP_CONTENT (-2); the button is centered vertically.
		if (width == 0)
			width = -2;
		if (height == 0)
			height = -2;
		backButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(layoutParams);
		backButton.setImageResource(imageRes);
		backButton.setOnClickListener(this);
	}

	public void addLeftView(View view, int width, int height) {
		if (view == null) {
			leftContainer.removeAllViews();
			return;
		}
		leftContainer.removeAllViews();
		// Explicit params are used when either dimension is positive; otherwise the container's
		// default params apply.
		if ((width > 0) || (height > 0)) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			leftContainer.addView(view, layoutParams);
		} else {
			leftContainer.addView(view);
		}
		// A custom left view hides the back button, gets tag 100, and sends its touches through
		// onTouch.
		backButton.setVisibility(View.GONE);
		view.setTag(Integer.valueOf(100));
		leftView = view;
		view.setOnTouchListener(this);
	}

	public void layoutBars(int width, int height) {
		// Width 0 means the root matches its parent and each side container takes a third of the
		// screen width; e.g. a 1080 px screen gives 360 px side containers.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width == 0 ? LayoutParams.MATCH_PARENT : width, height);
		rootLayout.setLayoutParams(layoutParams);
		layoutParams = new RelativeLayout.LayoutParams(width == 0 ? ScreenInfo.screenWidth / 3 : width / 3, height);
		layoutParams.setMargins(DensityUtil.dpToPx(11f), 0, 0, 0);
		leftContainer.setLayoutParams(layoutParams);
		layoutParams = new RelativeLayout.LayoutParams((width == 0 ? ScreenInfo.screenWidth : width) / 3, height);
		layoutParams.setMargins(0, 0, DensityUtil.dpToPx(8f), 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightContainer.setLayoutParams(layoutParams);
		// Example: height 132 gives contentHeight 132*7/10 = 92 after integer division.
		this.barHeight = height;
		// 内容组件的尺寸为当前组件总尺寸的七成
		this.contentHeight = (height * 7 / 10);
	}

	public void addRightView(View view, int width, int height) {
		if (rightContainer != null) {
			rightContainer.removeAllViews();
			// Widths of 0 or below become WRAP_CONTENT; the view sits at the right and is centered
			// vertically.
			if (width <= 0) {
				width = -2;
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			rightContainer.addView(view, layoutParams);
			rightContainer.setBackgroundColor(0);
			// Only untagged views get touch forwarding and tag 300, so a caller's own tag is kept.
			if (view.getTag() == null) {
				view.setOnTouchListener(this);
				view.setTag(Integer.valueOf(300));
			}
		}
	}

	public View.OnTouchListener getListener() {
		return listener;
	}

	public void styleTitle(String title, int color, int textSize) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setSingleLine(true);
		titleView.setText(title);
		// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is in dp and ignores the user's font
		// scale.
		titleView.setTextSize(1, textSize);
		titleView.setTextColor(color);
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	}

	@Override
	public void onClick(View view) {
		notifyBack();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// On down, only views whose tag's string is "TITLE" reach the listener; up events reach it
		// whenever one is set. Returning true consumes every touch, so the views' own touch
		// handling does not run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (listener == null || view == null || view.getTag() == null
					|| !view.getTag().toString().equals("TITLE")) {
			} else {
				listener.onTouch(view, event);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (listener != null) {
				listener.onTouch(view, event);
			}
		}
		return true;
	}

	/**
	 * Unlike configureBackButton, this keeps the button's current layout params.
	 */
	public void setBackButton(int imageRes) {
		backButton.setVisibility(View.VISIBLE);
		backButton.setImageResource(imageRes);
		backButton.setOnClickListener(this);
	}

	public void setBackGroundColor(int color) {
		// Colors the inner body rather than this view.
		mainBody.setBackgroundColor(color);
	}

	public void setBackGroundImage(int resId) {
		mainBody.setBackgroundResource(resId);
	}

	public void setLeftView(View view) {
		addLeftView(view, 0, contentHeight);
	}

	public void setListener(View.OnTouchListener listener) {
		this.listener = listener;
	}

	public void setOnBackListener(OnBackListener listener) {
		onBackListener = listener;
	}

	public void setRightView(View view) {
		addRightView(view, 0, contentHeight);
	}

	public void setTitle(String title) {
		// Default title style: white, size 17 in dp, bold, one line.
		styleTitle(title, Color.WHITE, 17);
	}

	public static abstract interface OnBackListener {
		public abstract void onBack();
	}
}

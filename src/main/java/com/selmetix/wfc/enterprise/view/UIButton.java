/*
 * Builds a tappable label whose background and text appearance come from an ImageModel and a
 * TextModel, and reports touch phases to a ResIds callback. The XML constructor reads styled and
 * android: attributes into both models. setImageModel and setTextModel then push the models onto
 * the inflated label and register this view as their listener, so later model changes come back
 * through onModelChanged. onTouch tracks press, drag-out and release, swaps the normal and pressed
 * looks through setFocus, and decides when to forward each event through notifyTouch. Named
 * backgrounds are resolved by loadDrawable to drawable resources of the application package, with
 * numeric resource ids as the fallback.
 */
package com.selmetix.wfc.enterprise.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.WFCPublicApplication;

import app.kit.ui.core.CustomAttrs;
import app.kit.ui.core.model.BaseModel;
import app.kit.ui.core.model.ImageModel;
import app.kit.ui.core.model.ModelListener;
import app.kit.ui.core.model.ResIds;
import app.kit.ui.core.model.TextModel;
import app.pinyin.DensityUtil;
import app.pinyin.ScreenInfo;

/**
 * Acts as its own OnTouchListener, set in initViews, so every touch on the layout passes through
 * onTouch.
 */
public class UIButton extends LinearLayout implements View.OnTouchListener,
		ModelListener {
	/**
	 * Inflated child from the buttonview layout; every background, text and gravity change is
	 * applied to it rather than to the layout itself.
	 */
	public AppCompatTextView labelView;

	/**
	 * Put on a touched view when a drag leaves its bounds and the view had no tag, so the ResIds
	 * callback can recognise the abandoned press; a view that already has a tag keeps it.
	 */
	public static String cancelTag = "button_cancel";
	
	/**ui模型*/
	public ImageModel imageModel;
	public TextModel textModel;
	
	/**
	 * Set when a MOVE leaves the view bounds and cleared on DOWN; while set, an UP is not
	 * forwarded unless clickOnMove is on.
	 */
	public boolean outOfBounds;
	/**
	 * When true, every MOVE and UP is forwarded, and a DOWN is forwarded whenever the view has any
	 * tag.
	 */
	public boolean clickOnMove = false;
	/**
	 * When true, a DOWN only resets outOfBounds and returns without showing the pressed look or
	 * forwarding; later MOVE and UP events are still handled.
	 */
	public boolean touchBlocked = false;
	/**
	 * The values 99 and 98 make DOWN events forwarded whatever the view's tag is.
	 */
	public int buttonTag;
	/**
	 * Background resource shown while disabled; 0 means none, and the XML constructor resets it to
	 * 0.
	 */
	public int  iconGray;
	/**
	 * 监听按钮的触摸事件
	 */
	public ResIds resIds = null;
	
	/**
	 * Code-only constructor: both models stay null, so setFocus and setEnabled leave the label
	 * untouched until models are set.
	 */
	public UIButton(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.buttonview, this);
		initViews(context);
	}
	
	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
		(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.buttonview, this);
		initViews(context);

		// The indexes are positions in CustomAttrs.customUIAttrs, so reordering that array changes
		// what every lookup here reads.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomAttrs.customUIAttrs);
		imageModel = new ImageModel(
				typedArray.getResourceId(18, 0),
				typedArray.getResourceId(16, 0),
				typedArray.getInt(6, 0),
				typedArray.getInt(5, 0));

		textModel = new TextModel(typedArray.getString(36),
				typedArray.getInt(39, -1), typedArray.getInt(38, -1),
				typedArray.getInt(40, 16), typedArray.getInt(41, 0),
				typedArray.getInt(3, 0),
				typedArray.getInt(25, 0), typedArray.getInt(27, 0));

		// These names take precedence over the resource ids in setImageModel and setFocus whenever
		// loadDrawable can resolve them.
		imageModel.backgroundImage = typedArray.getString(19);
		imageModel.pressedBackgroundImage = typedArray.getString(17);

		// The raw android:layout_width and layout_height strings are parsed separately;
		// setImageModel resizes the label only when both results are non-zero.
		String width = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_width");
		String height = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
		imageModel.width = DensityUtil.parseDimension(width);
		imageModel.height = DensityUtil.parseDimension(height);

		String icon = imageModel.backgroundImage;
		// android:text and android:textSize override the styled values; textModel was already
		// created above, so the null checks never build a new model.
		String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		if(text != null)
		{
			if(textModel == null)
			{
				textModel = new TextModel(text);
			}
			textModel.text = text;
		}
		String textSize =  attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
		
		if(textSize != null)
		{
			if(textModel == null)
			{
				textModel = new TextModel(text);
			}
			textModel.textSize = DensityUtil.parseDimension(textSize);
		}
		// Applying the models here also registers this view as their listener.
		setImageModel(imageModel);
		setTextModel(textModel);
		
		// Recycled only after every read, since a recycled TypedArray must not be used again.
		typedArray.recycle();
		
		setGravity(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "gravity", 16));
		iconGray = 0;
	}
	/**
	 * 初始化视图界面
	 * 
	 * @param context
	 *            上下文
	 * 
	 */
	public void initViews(Context context) {
		// labelView must be found here, before any model is applied, because every setter
		// dereferences it.
		setOnTouchListener(this);
		labelView = (AppCompatTextView) findViewById(R.id.buttonLabel);
	}
	
	/**
	 * Width is applied when positive or -1 (MATCH_PARENT); height only when positive, so a height
	 * of -1 is ignored.
	 */
	public void setLabelLayout(int width,int height)
	{
		if(width>0|| width==-1)
			labelView.getLayoutParams().width = width;

		if(height>0)
			labelView.getLayoutParams().height = height;

	}
	
	public void enableClickOnMove()
	{
		clickOnMove = true;
	}
	/**
	 * Decodes only the bounds of backgroundRes, so no bitmap is allocated; outWidth is -1 if the
	 * resource cannot be decoded.
	 */
	public int getBgImageWidth(){
		BitmapFactory.Options options = new BitmapFactory.Options() ;
		options.inJustDecodeBounds = true; 
		BitmapFactory.decodeResource(getResources(), imageModel.backgroundRes, options);
		return options.outWidth;
	}

	public int getButtonTag() {
		return buttonTag;
	}

	public int getIcon_gray() {
		return iconGray;
	}

	public ImageModel getImageModel() {
		return imageModel;
	}

	/**
	 * Measures the current text in pixels with the label's paint, ignoring padding; empty text
	 * gives 0.
	 */
	public int getLabelWidth() {
		int wid = 0;
		if (labelView.getText() != null) {
			int tv_length = (int) labelView.getPaint().measureText(labelView.getText().toString());
			wid = tv_length;
		}
		return wid;
	}

	/**
	 * 获取文本模型
	 * 
	 * @return 文本模型
	 */
	public TextModel getTextModel() {
		return textModel;
	}

	/**
	 * 获取文本视图
	 * 
	 * @return 文本视图
	 */
	public TextView getTextView() {
		return labelView;
	}

	/**
	 * Models of type 2 are handled as image models; any other model is cast to TextModel, so it
	 * must be one.
	 */
	@Override
	public void onModelChanged(BaseModel model) {
		if (model.getType() == 2) {
			setImageModel((ImageModel) model);
		}
		else{
			setTextModel((TextModel) model);
		}
	}
	
	/**
	 * Single forwarding point for all touch phases.
	 */
	public void notifyTouch(View v, MotionEvent motionEvent) {
		if (resIds != null)
			resIds.onButtonTouch(v, motionEvent);
	}

	/**
	 * Always returns true, so the layout's own onTouchEvent, including click handling, never runs
	 * for these touches.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(touchBlocked)
			{
				outOfBounds = false;
				
				return true;
			}
			
			// A DOWN is forwarded only for a tagged view whose tag is PHONE_TAG, or for any tagged
			// view when clickOnMove is on.
			if (v.getTag() != null && (v.getTag().toString().equals("PHONE_TAG") || clickOnMove))
				notifyTouch(v, event);
			
			if(buttonTag == 99||buttonTag==98)
				notifyTouch(v, event);
			setFocus(true);
			
			// Each new press starts inside the bounds.
			outOfBounds = false;
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setFocus(false);
			// A release is reported unless the finger left the bounds earlier; with clickOnMove it
			// is always reported.
			if(clickOnMove)
				notifyTouch(v, event);
			else if (!outOfBounds) {
				notifyTouch(v, event);
			}
			
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancel only restores the normal look and is not forwarded.
			setFocus(false);
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if(clickOnMove)
				notifyTouch(v, event);
			
			// Coordinates are view-local, so x = -3 or x = width + 1 counts as outside; every MOVE
			// outside is forwarded, not just the first one.
			if (event.getX() < 0 || event.getX() > v.getWidth()
					|| event.getY() < 0 || event.getY() > v.getHeight()) 
			{
				setFocus(false);
				outOfBounds = true;
				if (v.getTag() == null) 
				{
					v.setTag(cancelTag);
				}
				notifyTouch(v, event);
			}
		}
		return true;
	}

	public void setButtonTag(int buttonTag) {
		this.buttonTag = buttonTag;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (labelView != null) {
			// Disabled with iconGray set shows that resource; otherwise a resolvable pressed image
			// name selects the named normal image, and backgroundRes is the last fallback.
			if (!enabled && iconGray != 0) {
				labelView.setBackgroundResource(iconGray);
			} else if (imageModel != null && imageModel.pressedBackgroundImage != null && loadDrawable(imageModel.pressedBackgroundImage) != null) {
				labelView.setBackgroundDrawable(loadDrawable(imageModel.backgroundImage));
			} else if (imageModel != null) {
				labelView.setBackgroundResource(imageModel.backgroundRes);
			}
			if (textModel != null) {
				// Disabled text is gray whatever the model's color is.
				labelView.setTextColor(enabled ? textModel.textColor : Color.GRAY);
			}
		}
	}

	/**
	 * 设置文本和图片的动态显示，例如按键状态
	 * 
	 * @param focus
	 *            是否聚焦
	 */
	public void setFocus(boolean focus) {
		if (imageModel != null) {
			// Named images are used only when both the normal and the pressed names resolve;
			// otherwise both states use the resource ids, so the pair stays consistent.
			if (imageModel.backgroundImage == null) {
				labelView.setBackgroundResource(focus ? imageModel.pressedBackgroundRes : imageModel.backgroundRes);
			} else if(loadDrawable(imageModel.pressedBackgroundImage)!=null&&loadDrawable(imageModel.backgroundImage)!=null){
				labelView.setBackgroundDrawable(loadDrawable(focus ? imageModel.pressedBackgroundImage : imageModel.backgroundImage));
			}else{
				labelView.setBackgroundResource(focus ? imageModel.pressedBackgroundRes : imageModel.backgroundRes);
			}
		}
		if (textModel != null) {
			labelView.setTextColor(focus ? textModel.pressedTextColor : textModel.textColor);
		}
	}

	public void setIcon_gray(int icon_gray) {
		this.iconGray = icon_gray;
	}

	public void setImageBg(boolean isPressed) {
		if (imageModel.backgroundImage != null) {
			Drawable d = loadDrawable(isPressed ? imageModel.backgroundImage : imageModel.pressedBackgroundImage);
			labelView.setBackgroundDrawable(d);
		} else {
			labelView.setBackgroundResource(isPressed ? imageModel.backgroundRes : imageModel.pressedBackgroundRes);
		}
	}

	/**
	 * 设置按钮UI模型
	 * 
	 * @param image
	 *            UI模型
	 */
	public void setImageModel(ImageModel image) {
		if(image!=null)
		{
			// Blank names (null or whitespace) and names that do not resolve both fall back to
			// backgroundRes.
			if (image.backgroundImage == null|| (image.backgroundImage!=null&& image.backgroundImage.trim().length()==0)) {

				labelView.setBackgroundResource(image.backgroundRes);
			} else if (loadDrawable(image.backgroundImage) != null) {

				labelView.setBackgroundDrawable(loadDrawable(image.backgroundImage));
			} else {
				labelView.setBackgroundResource(image.backgroundRes);
			}

		    if(image.width!=0&&image.height!=0)
		    {
		    	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(image.width,image.height);
		    	labelView.setLayoutParams(lp);

		    	// A width of -1 becomes ScreenInfo.screenWidth for setWidth, while the layout
		    	// params keep -1.
		    	labelView.setWidth(image.width==-1?ScreenInfo.screenWidth:image.width);
		    	labelView.setHeight(image.height);
		    }
			// Attached so that later changes to this model reach onModelChanged.
			image.attachListener(this, 2);
		}
		// Stored even when null; a null model makes setFocus and setEnabled skip background
		// changes.
		this.imageModel = image;
	}

	/**
	 * 设置标签大小
	 * 
	 * @param size 标签大小
	 */
	public void setLabelSize(int size) {
		labelView.setTextSize(size);
	}

	/**
	 * 设置长按事件
	 * 
	 * @param listener
	 */
	public void setLongClickListener(OnLongClickListener listener) {
		if (labelView != null) {
			labelView.setOnLongClickListener(listener);
		}
	}

	/**
	 * 设置文本
	 * 
	 * @param text
	 *            文字
	 */
	public void setText(String text) {
		labelView.setText(text);
		// Reuses the existing model so its colors, padding and style are kept; setTextModel then
		// reapplies all of them.
		if (textModel != null) {
			textModel.text = text;
		} else {
			textModel = new TextModel(text);
		}
		setTextModel(textModel);
		textModel.attachListener(this, 1);
	}

	/**
	 * 设置文本背景图片
	 * 
	 * @param res
	 *            资源文件id
	 */
	public void setTextBG(int res) {
		labelView.setBackgroundResource(res);
	}

	public void setTextBg(boolean isPressed){
		labelView.setTextColor(isPressed?textModel.textColor:textModel.pressedTextColor);
	}
	
	/**
	 * 设置文本模型
	 * 
	 * @param textModel
	 *            文本模型
	 */
	public void setTextModel(TextModel textModel) {
		this.textModel = textModel;
		if (textModel != null) {
			labelView.setText(textModel.text);
			// A size of 0 or less keeps the label's current size; setTextSize reads the value as
			// sp.
			if (textModel.textSize > 0) {
				labelView.setTextSize(textModel.textSize);
			}
			labelView.setTextColor(textModel.textColor);
			switch (textModel.textStyle) {
			case 1:
				// This bold setting is replaced by the textStyle check further down.
				labelView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				break;
			}
			// Only these four gravities are mapped; any other value leaves the label's gravity as
			// it was.
			switch (textModel.gravity) 
			{
			case Gravity.NO_GRAVITY:
				labelView.setGravity(Gravity.CENTER);
				break;

			case Gravity.LEFT:
				labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;

			case Gravity.RIGHT:
				labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				break;
			case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
				labelView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				break;

			default:
				break;
			}
			labelView.setPadding(textModel.paddingLeft, textModel.paddingTop,textModel.paddingRight, textModel.paddingBottom);
			// Any textStyle other than 0 ends up bold.
			if (textModel.textStyle == 0) {
				labelView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			} else {
				labelView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			}
			textModel.attachListener(this, 1);
		} else {
			// A null model clears the text but keeps the previous color, padding and background.
			labelView.setText(null);
		}

	}

	/**
	 * Turns a name such as "ok_btn" or "ok_btn.png" into the drawable resource ok_btn of the
	 * application package: a name without a dot gets ".png", then everything from the first dot on
	 * is removed. Returns null for an empty name, when no application instance exists, or when no
	 * such resource is found.
	 */
	public static Drawable loadDrawable(String imageFileName) {
		if (TextUtils.isEmpty(imageFileName)) {
			return null;
		}
		if(!imageFileName.contains(".")){
			imageFileName=imageFileName+".png";
		}
		if (WFCPublicApplication.getInstance() != null) {
			Resources res = WFCPublicApplication.getInstance().getResources();
			String drawableId = imageFileName;
			if (imageFileName.contains(".")) {
				drawableId = imageFileName.substring(0, imageFileName.indexOf("."));
			}
			// getIdentifier looks the name up on every call, and several callers call loadDrawable
			// more than once for the same name.
			int resId = res.getIdentifier(WFCPublicApplication.getInstance().getPackageName() + ":drawable/" + drawableId, null, null);
			if (resId > 0) {
				return res.getDrawable(resId);
			}
		}
		return null;
	}

	/**
	 * 设置监听按钮的触摸事件
	 */
	public void setTouchListener(ResIds resIds) {
		this.resIds = resIds;
	}
}

/*
 * Runs an on-screen keyboard inside a bottom-anchored Dialog that types into an EditText and keeps
 * the system input method hidden. show2 builds the dialog and its RelativeLayout container once
 * and starts on the number panel. showNumberKeys, showLetterKeys and showFunctionKeys each build
 * their panel lazily into a fixed button array, swap it into the container, and record the active
 * layout in mode (1 numbers, 2 letters, 6 symbols and functions). Every key sends its touches to
 * notifyTouch, which converts them to panel coordinates, asks focusKeyAt which key is under the
 * finger, and on release edits inputField or switches panels. A Handler runs popup and soft-input
 * work as numbered messages, and dismissKeyboard tears down the popup, dialog and panels of the
 * one shared instance.
 */
package com.selmetix.wfc.enterprise.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmetix.enterprise.R;
import com.selmetix.wfc.enterprise.WFCPublicApplication;
import com.selmetix.wfc.enterprise.activity.BaseActivity;

import app.core.runtime.bridge.ActivityStack;
import app.pinyin.DensityUtil;
import app.pinyin.ScreenInfo;
import app.kit.ui.contacts.widget.ImageModel;
import app.kit.ui.contacts.widget.ResIds;
import app.kit.ui.contacts.widget.TextModel;
import app.util.AppContext;

import java.lang.reflect.Method;

/**
 * Keeps all keyboard state in one shared object, so only one keyboard, target field and listener
 * exist at a time.
 */
public class UILoginKeyBoard implements ResIds, DialogInterface.OnDismissListener {

	/**
	 * Sixteen labels for the 4x4 number grid, read row by row. Index 3 is empty and belongs to the
	 * delete key, 7 clears the field, 12 switches to letters, 14 is the 中文 key, and 15 is done.
	 * notifyTouch matches these strings to choose an action.
	 */
	public static final String[] numberKeyLabels = { "1", "2", "3", "", "4",
			"5", "6", AppContext.getString(R.string.clear_all), "7", "8", "9", ".", "ABC",
			"0", "中文", AppContext.getString(R.string.done) };
	/**
	 * Thirty-two labels in rows of 10, 9, 9 and 4 (indices 0-9, 10-18, 19-27, 28-31). Index 19 is
	 * the 中文 key, 27 is the empty delete key, 28 returns to numbers, 29 is shift, 30 is done and
	 * 31 clears the field.
	 */
	public static final String[] lowerKeyLabels = { "q", "w", "e", "r", "t",
			"y", "u", "i", "o", "p", "a", "s", "d", "f", "g", "h", "j", "k",
			"l", "中文", "z", "x", "c", "v", "b", "n", "m", "", "123", "A", AppContext.getString(R.string.done),
			AppContext.getString(R.string.clear_all) };
	/**
	 * Matches lowerKeyLabels slot for slot, so the special keys keep the same index in both cases.
	 * Only the letters differ, and shift (29) shows "a" instead of "A".
	 */
	public static final String[] upperKeyLabels = { "Q", "W", "E", "R", "T",
			"Y", "U", "I", "O", "P", "A", "S", "D", "F", "G", "H", "J", "K",
			"L", "中文", "Z", "X", "C", "V", "B", "N", "M", "", "123", "a",
			AppContext.getString(R.string.done), AppContext.getString(R.string.clear_all) };

	/**
	 * Replaces the label of letter key 19 or number key 14 when useCharacters is set. Pressing a
	 * key with this label opens the function panel.
	 */
	public static final String charactersLabel = AppContext.getString(R.string.characters);

	static {
		AppContext.getString(R.string.refill);
		AppContext.getString(R.string.close);
	}

	/**
	 * Thirty-two symbols shown ten per page on the function panel. For example, page 3 starts at
	 * index 30 and has only ">" and "?", so the remaining eight symbol slots are blank.
	 */
	public static final String[] symbolKeyLabels = { "!", "@", "#", "$", "%",
			"^", "&", "*", "(", ")", "-", "_", "=", "+", "~", "`", "[", "]",
			"{", "}", ":", ";", "'", "\"", "\\", "|", ",", ".", "/", "<", ">",
			"?" };
	/**
	 * Texts for the non-symbol slots of the function grid: [0] empty delete at slot 3, [1]
	 * clear-all at slot 7, [3] at slot 12, [4] at slot 14 and [5] done at slot 15. Slot 11 gets a
	 * page counter built from pageCount.
	 */
	public static final String[] functionKeyLabels = { "", AppContext.getString(R.string.clear_all), "1/3", "ABC",
			"123", AppContext.getString(R.string.done) };

	/**
	 * Non-null while a keyboard exists. show2 builds a new dialog only when this is null and
	 * otherwise just retargets it.
	 */
	public Dialog dialog;
	/**
	 * Holds exactly one panel at a time, because every show*Keys method empties it before adding
	 * its own panel.
	 */
	public RelativeLayout container;
	/**
	 * show2 replaces this with the current activity and dismissKeyboard sets it to null, so panels
	 * can only be inflated between those two calls.
	 */
	public Context context;
	public static UILoginKeyBoard instance;

	/**
	 * Creates the instance lazily with the application context. It copies ScreenInfo.screenWidth
	 * on every call, so panels built afterwards use the width current at the last call.
	 */
	public static UILoginKeyBoard getInstance() {
		if (instance == null) {
			instance = new UILoginKeyBoard(WFCPublicApplication.getInstance());
			
		}
		instance.screenWidth = ScreenInfo.screenWidth;
		return instance;
	}

	public UILoginKeyBoard(Context mContext) {
		this.context = mContext;
	}

	/**
	 * Inflated once and then reused. dismissKeyboard clears numberPanel and letterPanel, so they
	 * are rebuilt on the next show.
	 */
	public View numberPanel;
	public View letterPanel;

	public View functionPanel;

	/**
	 * Indexed by the same number as each button's tag: 16 number keys in a 4x4 grid and 32 letter
	 * keys in rows of 10, 9, 9 and 4.
	 */
	public View[] numberButtons = new View[16];
	public View[] letterButtons = new View[32];

	public View[] symbolButtons = new View[15];
	/**
	 * Current symbol page, kept in the range 0 to pageCount - 1 by the page key in notifyTouch.
	 */
	public int pageIndex = 0;

	/**
	 * Sixteen slots matching the 4x4 function grid. A slot stays null if addFunctionKey returned
	 * before storing its button, which is why its readers skip nulls.
	 */
	public View[] functionButtons = new View[16];
	/**
	 * Ceiling division giving the number of ten-symbol pages; 32 symbols give (32 + 9) / 10 = 4.
	 */
	public final int pageCount = (symbolKeyLabels.length + 9) / 10;

	/**
	 * Selects which button array and row geometry focusKeyAt, rowForIndex and notifyTouch use: 1
	 * numbers, 2 letters, 6 function panel, 5 the symbolButtons branch.
	 */
	public int mode;
	public int screenWidth;
	/**
	 * Set by show2 to about 7/24 of the screen height. Every panel is laid out to exactly this
	 * height.
	 */
	public int keyboardHeight;
	public int savedHeight;
	/**
	 * Pitch of one key row. Touch handling adds multiples of it to turn a y-coordinate inside a
	 * row into a panel coordinate.
	 */
	public int rowHeight;

	/**
	 * Key preview label, created by handler message 6 and hidden on release, cancel, a miss, or
	 * when a special key is pressed.
	 */
	public TextView popupText;

	/**
	 * The one highlighted key. Each focus change first clears the previous key.
	 */
	public UIButton focusedButton;

	/**
	 * Tells which label set the letter keys are showing; the shift key flips it after relabelling.
	 */
	public boolean upperCase = false;
	public boolean useCharacters = false;
	/**
	 * Works out to the ARGB value 0xFF333333, an opaque dark grey used for every key label.
	 */
	public static int textColor = -0xcccccd;

	public EditText inputField;

	/**
	 * Each of these image models is shared by every key that uses it and is reconfigured through
	 * setResources each time such a key is built.
	 */
	public ImageModel numberKeyImage = new ImageModel(R.drawable.number_key,
			R.drawable.number_other_focus);
	public ImageModel delImage = new ImageModel(R.drawable.number_del,
			R.drawable.number_del_focus);
	public ImageModel itemImage = new ImageModel(R.drawable.number_other,
			R.drawable.number_other_focus);

	/**
	 * Obtained by initWindowManager from context. dismissKeyboard removes the popup through it and
	 * then drops it.
	 */
	public WindowManager windowManager;
	public boolean shownInActivity;

	/**
	 * Called at the start of dismissKeyboard, before any teardown.
	 */
	public DismissCheck dismissCheck;

	public interface DismissCheck {
		boolean canDismiss();
	}

	/**
	 * Called by a done key just before the keyboard is dismissed.
	 */
	public interface OnDoneListener {
		public void onDone();
	}

	public OnDoneListener listener;

	/**
	 * Maps the function grid's symbol slots to symbol indices: slots 0-2 give 0-2, 4-6 give 3-5,
	 * 8-10 give 6-8 and 13 gives 9, plus page * 10. For example, on page 3 slot 0 shows ">", slot
	 * 1 shows "?", and slot 2 (index 32) is blank. Slot 11 shows the page counter, such as "4/4".
	 */
	public final void updatePageLabels(int page) {
		if (functionButtons != null) {
			for (int i = 0; i < functionButtons.length; i++) {
				UIButton button = (UIButton) functionButtons[i];
				if (button == null)
					continue;
				if (i >= 0 && i <= 2) {
					int index = i + page * 10;
					button.setText(index < symbolKeyLabels.length ? symbolKeyLabels[index]
							: "");
				} else if (i >= 4 && i <= 6) {
					int index = i - 1 + page * 10;
					button.setText(index < symbolKeyLabels.length ? symbolKeyLabels[index]
							: "");
				} else if (i >= 8 && i <= 10) {
					int index = i - 2 + page * 10;
					button.setText(index < symbolKeyLabels.length ? symbolKeyLabels[index]
							: "");
				} else if (i == 13) {
					int index = i - 4 + page * 10;
					button.setText(index < symbolKeyLabels.length ? symbolKeyLabels[index]
							: "");
				} else if (i == 11) {
					int pageNum = page + 1;
					button.setText(pageNum + "/" + pageCount);
				}

			}
		}
	}

	/**
	 * Tears down in a fixed order: the popup leaves the window manager, the dialog is dismissed
	 * with any exception swallowed, the container is emptied, and the panels and context are
	 * dropped. A later show2 rebuilds everything.
	 */
	public void dismissKeyboard() {
		if (dismissCheck != null)
			dismissCheck.canDismiss();
		if (popupText != null) {
			if (popupText.getParent() != null)
			if (windowManager != null)
			windowManager.removeView(popupText);
			// Reset whenever popupText existed, even if it was never attached, so handler message
			// 6 recreates both on the next build.
			windowManager = null;
			popupText = null;
		}
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
			if (container != null) {
				container.removeAllViews();
			}
			numberPanel = null;
			dialog = null;
			letterPanel = null;
		}
		// After this, any panel build must wait for show2 to set context again.
		context = null;
	}

	/**
	 * Returns the 0-3 row of a key index for the current mode, and callers multiply it by
	 * rowHeight to get the popup's top. In mode 2, index 22 falls in 19-27 and gives row 2, so the
	 * popup top is 2 * rowHeight. In mode 1, rows are groups of four.
	 */
	public final int rowForIndex(int index) {
		if (mode == 2) {
			if (index < 10) {
				return 0;
			} else if (index >= 10 && index < 19) {
				return 1;
			} else if (index >= 19 && index < 28) {
				return 2;
			} else {
				return 3;
			}
		} else if (mode == 5) {
			if (index < 4) {
				return 0;
			} else if (index >= 4 && index < 7) {
				return 1;
			} else if (index >= 7 && index < 11) {
				return 2;
			} else {
				return 3;
			}
		} else if (mode == 1) {
			if (index >= 0 && index <= 3) {
				return 0;
			} else if (index >= 4 && index <= 7) {
				return 1;
			} else if (index >= 8 && index <= 11) {
				return 2;
			} else {
				return 3;
			}
		} else {
			if ((index >= 0 && index <= 3) || index == 600) {
				return 0;
			} else if (index >= 4 && index <= 8) {
				return 1;
			} else if (index >= 10 && index <= 13) {
				return 2;
			} else {
				return 3;
			}
		}
	}

	// Focuses the key under (x, y) and returns its index, or -1 if none is hit.
	// Unless skipPreview is set, the key's label is shown in the popup.
	public final int focusKeyAt(float x, float y, boolean skipPreview) {
		// In the number grid, each key's bounds are relative to its own row layout, so they are
		// shifted down by rowHeight * (i / 4). For example, key 9 is shifted by 2 * rowHeight,
		// which means x and y must already be panel coordinates.
		if (mode == 1) {
			for (int i = 0; i < numberButtons.length; i++) {
				View v = (View) numberButtons[i];
				Rect rect = new Rect(v.getLeft(), v.getTop() + rowHeight * (i / 4),
						v.getRight(), v.getBottom() + rowHeight * (i / 4));
				if (rect.contains((int) x, (int) y)) {
					if (focusedButton != null) {
						focusedButton.setFocus(false);
					}
					focusedButton = ((UIButton) numberButtons[i]);
					focusedButton.setFocus(true);

					if (!skipPreview) {
						// The listed indices get no preview; the popup is hidden for them instead.
						if (i == 3 || i == 7 || i == 11 || i == 12 || i == 14 || i == 15) {
							popupText.setVisibility(View.INVISIBLE);
						} else {
							popupText.setText(((UIButton) v).getTextModel().text);
							Handler mHandler = handler;
							Message m = mHandler.obtainMessage();
							m.what = 2;
							// Payload: the key's left edge, its row top, its right edge and its
							// horizontal centre.
							m.obj = new int[] { v.getLeft(),
									rowForIndex(i) * rowHeight,
									v.getRight(),
									v.getLeft() + v.getWidth() / 2 };
							mHandler.sendMessage(m);
						}
					}
					return i;
				}
			}
		} else if (mode == 5) {
			for (int i = 0; i < symbolButtons.length; i++) {
				View v = (View) symbolButtons[i];
				Rect rect = null;
				// Key 11 is compared against its unshifted bounds; every other key is shifted by
				// its row of four.
				if (i == 11) {
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());

				} else {
					rect = new Rect(v.getLeft(), v.getTop() + rowHeight * (i / 4),
							v.getRight(), v.getBottom() + rowHeight * (i / 4));
				}
				if (rect.contains((int) x, (int) y)) {
					if (focusedButton != null) {
						focusedButton.setFocus(false);
					}
					focusedButton = ((UIButton) symbolButtons[i]);
					focusedButton.setFocus(true);
					if (!skipPreview) {
						if (i == 3 || i == 7 || i == 11) {
							popupText.setVisibility(View.INVISIBLE);
						} else {

							popupText.setText(((UIButton) v).getTextModel().text);
							Handler mHandler = handler;
							Message m = mHandler.obtainMessage();
							m.what = 2;
							m.obj = new int[] { v.getLeft(),
									rowForIndex(i) * rowHeight,
									v.getRight(),
									v.getLeft() + v.getWidth() / 2 };
							mHandler.sendMessage(m);
						}
					}
					return i;
				}
			}
		}

		else if (mode == 6) {
			for (int i = 0; i < functionButtons.length; i++) {
				View v = (View) functionButtons[i];
				if (v == null)
					continue;
				Rect rect = new Rect(v.getLeft(), v.getTop() + rowHeight * (i / 4),
						v.getRight(), v.getBottom() + rowHeight * (i / 4));
				if (rect.contains((int) x, (int) y)) {
					if (focusedButton != null) {
						focusedButton.setFocus(false);
					}
					focusedButton = ((UIButton) functionButtons[i]);
					focusedButton.setFocus(true);
					if (!skipPreview) {
						if (i == 3 || i == 7 || i == 11 || i == 12 || i == 14 || i == 15) {
							popupText.setVisibility(View.INVISIBLE);
						} else {
							popupText.setText(((UIButton) v).getTextModel().text);
							Handler mHandler = handler;
							Message m = mHandler.obtainMessage();
							m.what = 2;
							m.obj = new int[] { v.getLeft(),
									rowForIndex(i) * rowHeight,
									v.getRight(),
									v.getLeft() + v.getWidth() / 2 };
							mHandler.sendMessage(m);
						}
					}
					return i;
				}
			}
		} else {
			for (int i = 0; i < letterButtons.length; i++) {
				View v = (View) letterButtons[i];
				if (v == null)
					continue;
				Rect rect = null;
				// Letter rows hold 10, 9, 9 and 4 keys. For i < 10, i / 10 is 0, so there is no
				// shift. For i = 19, the shift is rowHeight + rowHeight * ((19 - 10) / 9) = 2 *
				// rowHeight. Index 28 and above is shifted by 3 * rowHeight.
				if (i < 10) {
					rect = new Rect(v.getLeft(), v.getTop() + rowHeight * (i / 10),
							v.getRight(), v.getBottom() + rowHeight * (i / 10));
				} else if (i >= 10 && i < 28) {
					rect = new Rect(v.getLeft(), v.getTop() + rowHeight
							+ rowHeight * ((i - 10) / 9), v.getRight(), v.getBottom()
							+ rowHeight + rowHeight * ((i - 10) / 9));
				} else {
					rect = new Rect(v.getLeft(), v.getTop() + rowHeight * 3,
							v.getRight(), v.getBottom() + rowHeight * 3);
				}
				if (rect.contains((int) x, (int) y)) {
					if (focusedButton != null) {
						focusedButton.setFocus(false);
					}
					focusedButton = ((UIButton) letterButtons[i]);
					focusedButton.setFocus(true);
					if (!skipPreview) {
						// Keys 19, 27, 28, 30 and 31 are the special letter-panel keys, so they
						// show no preview.
						if (i == 19 || i == 27 || i == 28 || i == 30 || i == 31) {
							popupText.setVisibility(View.INVISIBLE);
						} else {

							popupText.setText(((UIButton) v).getTextModel().text);
							Handler mHandler = handler;
							Message m = mHandler.obtainMessage();
							m.what = 2;
							m.obj = new int[] { v.getLeft(),
									rowForIndex(i) * rowHeight,
									v.getRight(),
									v.getLeft() + v.getWidth() / 2 };
							mHandler.sendMessage(m);
						}
					}
					return i;
				}
			}
		}
		// Reached only on a miss. The highlight is cleared, but focusedButton still refers to the
		// old key.
		popupText.setVisibility(View.INVISIBLE);
		if (focusedButton != null) {
			focusedButton.setFocus(false);
		}

		return -1;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void disableSoftInput(EditText _ev) {
		if (Build.VERSION.SDK_INT > 10) {
			Activity activity = ActivityStack.currentActivity();
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Class cls = EditText.class;
			Method method;
			try {
				method = cls.getMethod("setSoftInputShownOnFocus",
						new Class[] { Boolean.TYPE });
				method.setAccessible(true);
				method.invoke(_ev, new Object[] { Boolean.valueOf(false) });
			} catch (Exception e) {
				try {
					method = cls.getMethod("setShowSoftInputOnFocus",
							new Class[] { Boolean.TYPE });
					method.setAccessible(true);
					method.invoke(_ev, new Object[] { Boolean.valueOf(false) });
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Focuses the field, then does all work on the current activity's UI thread. If no activity is
	 * current, nothing is scheduled.
	 */
	public void show2(final EditText _ev, final OnDoneListener lis,
			boolean characters) {
		if (!_ev.isFocused())
			_ev.requestFocus();
		// The characters flag changes the labels of number key 14 and letter key 19, so a change
		// forces a teardown so that the panels are rebuilt with the new label.
		if (useCharacters != characters) {
			dismissKeyboard();
		}
		useCharacters = characters;
		Activity activity = ActivityStack.currentActivity();
		this.context = activity;
		if (activity != null)
			((Activity) activity).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog == null) {
						// Takes about 7/24 of the screen height, truncated to an int; a
						// 1920-pixel-high screen gives roughly 560.
						keyboardHeight = (int) (ScreenInfo.screenHeight * 0.29166666f);
						savedHeight = keyboardHeight;
						Message m = handler.obtainMessage();
						m.what = 6;
						// The 100 ms delay gives time for this block to build the dialog before
						// message 6 creates the window manager and popup from context.
						handler.sendMessageDelayed(m, 100L);
						listener = lis;
						inputField = _ev;
						dialog = new Dialog(context,
								R.style.CustomProgressDialog) {
						};
						container = new RelativeLayout(context);
						// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
						container.setLayoutParams(lp);
						dialog.setContentView(container);
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(true);
						// Cancelling or touching outside the dialog therefore also runs
						// dismissKeyboard through onDismiss.
						dialog.setOnDismissListener(UILoginKeyBoard.this);
						// Needs container, keyboardHeight and screenWidth to be set first; they
						// come from the lines above and from getInstance.
						showNumberKeys();
						// Only a BaseActivity context gets the bottom-anchored window setup and
						// the call to show; for any other context the dialog is built but not
						// shown.
						if (context instanceof BaseActivity) {
							Window window = dialog.getWindow();
							window.setWindowAnimations(
									android.R.style.Animation_InputMethod);
							android.view.WindowManager.LayoutParams params = window
									.getAttributes();
							window.setGravity(Gravity.BOTTOM);
							params.width = -1;
							params.height = -2;
							// This flag lets touches outside the dialog window reach the activity
							// behind it.
							params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
							window.setAttributes(params);
							shownInActivity = true;
							dialog.show();
							

						}
					} else {
						// The keyboard already exists, so only the target field and the done
						// listener move to the new caller.
						listener = lis;
						inputField = _ev;
					}
					// Runs on every call, so the system input method is hidden for the field
					// whether the dialog was built now or reused.
					Message m = handler.obtainMessage();
					m.what = 5;
					handler.sendMessage(m);
				}
			});
	}
	
	/**
	 * Numbered jobs posted from touch handling and show2: 1 moves the cursor to the end and
	 * toggles the system soft input, 5 hides it, 3 hides the popup, and 6 creates the window
	 * manager and popup. A NullPointerException is printed and not rethrown.
	 */
	public Handler handler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			try {
			if (msg.what == 1) {
				if(inputField==null)
					return;
				// Message 1 arrives 200 ms after the 中文 key has dismissed this keyboard.
				// inputField is not cleared by dismissKeyboard, so the system input method can be
				// toggled for the same field.
				inputField.setSelection(inputField.getText().length());
				((InputMethodManager)inputField.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 2);
			} else if (msg.what == 5) {
				if(inputField==null)
					return;
				InputMethodManager imm = (InputMethodManager)inputField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
					imm.hideSoftInputFromWindow(inputField.getWindowToken(),
							2);
				}
			}else if(msg.what == 3){
				if(popupText!=null){
					popupText.setVisibility(View.INVISIBLE);
				}
			}else if(msg.what == 6){
				initWindowManager();
				createPopupText();
				if(popupText!=null){
					popupText.setVisibility(View.INVISIBLE);
				}
			}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	/**
	 * Fetches the window manager only once per context; it stays until dismissKeyboard clears it.
	 */
	public final void initWindowManager() {

		if(windowManager==null&&context!=null){
			
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			new WindowManager.LayoutParams();
		}
		 
	}
	
	

	@Override
	public void notifyTouch(View v, MotionEvent motionEvent) {
		try {
			int action = motionEvent.getAction();
			int key = -1;
			if(v.getTag()!=null){
				key=  DensityUtil.parseInt(v.getTag().toString(),-1);
			}
			// On press, a preview is posted for ordinary keys only. Each mode has its own list of
			// skipped indices, and mode 6 posts nothing here.
			if (action == 0) {
				if (mode == 2) {
					if (key == 19 || key == 27 || key == 28 || key == 30
							||key==31) {

					} else {
						popupText.setText(((UIButton) v).getTextModel().text);
						Handler mHandler = handler;
						Message m = mHandler.obtainMessage();
						m.what = 2;
						m.obj = new int[] { v.getLeft(),
								rowForIndex(key) * rowHeight,
								v.getRight(),
								v.getLeft() + v.getWidth() / 2 };
						mHandler.sendMessage(m);
					}
				} else if (mode == 5) {
					if (key == 3 || key == 7 || key == 11) {

					} else {

						popupText.setText(((UIButton) v).getTextModel().text);
						Handler mHandler = handler;
						Message m = mHandler.obtainMessage();
						m.what = 2;
						m.obj = new int[] { v.getLeft(),
								rowForIndex(key) * rowHeight,
								v.getRight(),
								v.getLeft() + v.getWidth() / 2 };
						mHandler.sendMessage(m);
					}
				} else if (mode != 6) {
					if(key==4||key==9||key==14||key==16||key==18){
						
						
					}else{
						popupText.setText(((UIButton) v).getTextModel().text);
						Handler mHandler = handler;
						Message m = mHandler.obtainMessage();
						m.what = 2;
						m.obj = new int[] { v.getLeft(),
								rowForIndex(key) * rowHeight,
								v.getRight(),
								v.getLeft() + v.getWidth() / 2 };
						mHandler.sendMessage(m);
					}
				}
			} else if (action == 1) {
				
				if (v != null && v instanceof UIButton) {
					if (inputField == null) {
						
						return;
					}
					if (mode == 1) {
						// Row offset for the number grid. key / 4 * rowHeight divides first, so
						// key 13 adds 3 * rowHeight.
						float i = motionEvent.getX()
								+ (((UIButton) v).getLeft());
						float j = motionEvent.getY()
								+ (((UIButton) v).getTop()) + key / 4
								* rowHeight;

						// skipPreview is true because the popup is about to be hidden on release.
						int index = focusKeyAt(i, j, true);

						if (index == -1) {
							popupText.setVisibility(View.INVISIBLE);

							return;
						}
						UIButton button = (UIButton) numberButtons[index];
						// Actions are chosen by comparing the key's displayed text, so the delete
						// key is recognised by its empty label and any change to a label changes
						// which branch fires.
						if (button.getTextModel().text.equals(numberKeyLabels[3])) {
							// Deletes one character before selectionStart, and only when the field
							// is non-empty and the cursor is past position 0.
							if (inputField.getText().toString().length() > 0
									&& inputField.getSelectionStart() > 0)
								inputField.getText().delete(
										inputField.getSelectionStart() - 1,
										inputField.getSelectionStart());
							

						} else if (button.getTextModel().text
								.equals(numberKeyLabels[7])) {
							inputField.setText("");
						} else if (button.getTextModel().text
								.equals(numberKeyLabels[15])) {
							if (listener != null)
								listener.onDone();
							dismissKeyboard();
						} else if (button.getTextModel().text
								.equals(numberKeyLabels[12])) {
							showLetterKeys();
						} else if (button.getTextModel().text
								.equals(numberKeyLabels[14])) {
							// Hands input to the system keyboard: this keyboard is torn down, and
							// 200 ms later message 1 toggles the soft input for the same field.
							dismissKeyboard();
							Message m = handler.obtainMessage();
							m.what = 1;
							handler.sendMessageDelayed(m, 200L);
						} else if (button.getTextModel().text
								.equals(charactersLabel)) {
							showFunctionKeys();
						} else {
							int selStart = inputField.getSelectionStart();
							// Inserts the key's label at the cursor. Any selected text is kept.
							inputField.getText().insert(selStart,
									button.getTextModel().text);
						}
					} else if (mode == 2) {
						int index = -1;
						// Uses the same row offsets as focusKeyAt's letter branch. For example,
						// key 15 adds rowHeight * ((15 - 10) / 9) + rowHeight = rowHeight.
						// Bottom-row keys add 3 * rowHeight to the raw y without the button's top.
						if (key < 10) {
							float i = motionEvent.getX()
									+ (((UIButton) v).getLeft());
							float j = motionEvent.getY()
									+ (((UIButton) v).getTop()) + key / 10
									* rowHeight;
							index = focusKeyAt(i, j, false);
						} else if (key >= 10 && key < 28) {
							float x = motionEvent.getX()
									+ ((UIButton) v).getLeft();
							float y = motionEvent.getY()
									+ ((UIButton) v).getTop()
									+ rowHeight * ((key - 10) / 9) + rowHeight;
							index = focusKeyAt(x, y, false);
						} else {
							float x = motionEvent.getX()
									+ ((UIButton) v).getLeft();
							float y = motionEvent.getY()
									+ rowHeight * 3;
							index = focusKeyAt(x, y, false);
						}

						if (index == -1) {
							popupText.setVisibility(View.INVISIBLE);
							return;
						}
						UIButton button = (UIButton) letterButtons[index];

						// Shift relabels all 32 keys from the opposite set before flipping
						// upperCase. When upperCase is false, keys get upperKeyLabels and the flag
						// becomes true. Key 19 keeps charactersLabel when useCharacters is set.
						if (index == 29) {
							for (int i = 0; i < letterButtons.length; i++) {
								UIButton item = (UIButton) letterButtons[i];
								if (button != null) {
									if (useCharacters && i == 19) {
										item.setText(charactersLabel);
									} else {
										item.setText(upperCase ? lowerKeyLabels[i]
												: upperKeyLabels[i]);
									}
								}
							}
							upperCase = !upperCase;
							if (focusedButton != null) {
								focusedButton.setFocus(false);
							}
							if (popupText != null)
								popupText.setVisibility(View.INVISIBLE);
							return;
						}
						// Special labels are identical in both arrays, so comparing against the
						// set for the current case finds them whatever is shown. Letter keys
						// insert their displayed text, so the typed case follows the shown labels.
						String[] temp = upperCase ? upperKeyLabels
								: lowerKeyLabels;
						// When useCharacters is set, key 19 shows charactersLabel instead. That
						// text fails this test and reaches the next branch, which opens the
						// function panel.
						if (button.getTextModel().text.equals(temp[19])) {
							dismissKeyboard();
							Message m = handler.obtainMessage();
							m.what = 1;
							handler.sendMessageDelayed(m, 200L);
						} else if (button.getTextModel().text
								.equals(charactersLabel)) {
							showFunctionKeys();
						} else if (button.getTextModel().text.equals(temp[27])) {
							if (inputField.getText().toString().length() > 0
									&& inputField.getSelectionStart() > 0) {
								inputField.getText().delete(
										inputField.getSelectionStart() - 1,
										inputField.getSelectionStart());

							}
						} else if (button.getTextModel().text.equals(temp[28])) {
							showNumberKeys();
						} else if (button.getTextModel().text.equals(temp[30])) {
							if (listener != null)
								listener.onDone();
							dismissKeyboard();
						} else if (button.getTextModel().text.equals(temp[31])) {
							inputField.setText("");
						} else {
							int selStart = inputField.getSelectionStart();
							inputField.getText().insert(selStart,
									button.getTextModel().text);
						}
					} else if (mode == 5) {
						int index = -1;
						float x = motionEvent.getX()
								+ ((UIButton) v).getLeft();
						float y = 0;
						if (key == 11) {
							y = motionEvent.getY()
									+ ((UIButton) v).getTop();
						} else {
							y = motionEvent.getY()
									+ ((UIButton) v).getTop() + key / 4
									* rowHeight;
						}
						index = focusKeyAt(x, y, true);
						if (index == -1) {
							popupText.setVisibility(View.INVISIBLE);
							return;
						}
						UIButton button = (UIButton) symbolButtons[index];
						// Mode 5 treats a key without a text model as delete, index 7 as clear and
						// index 11 as close.
						if (button.getTextModel() == null) {
							if (inputField.getText().toString().length() > 0
									&& inputField.getSelectionStart() > 0)
								inputField.getText().delete(
										inputField.getSelectionStart() - 1,
										inputField.getSelectionStart());
							
							
						} else if (index == 7) {
							inputField.setText("");
						} else if (index == 11) {
							dismissKeyboard();
						} else {
							int selStart = inputField.getSelectionStart();
							inputField.getText().insert(selStart,
									button.getTextModel().text);
						}
					} else if (mode == 6) {
						float i = motionEvent.getX()
								+ (((UIButton) v).getLeft());
						float j = motionEvent.getY()
								+ (((UIButton) v).getTop()) + key / 4
								* rowHeight;
						int index = focusKeyAt(i, j, true);

						if (index == -1) {
							popupText.setVisibility(View.INVISIBLE);

							return;
						}
						UIButton button = (UIButton) functionButtons[index];
						// A symbol slot left blank on the last page has the empty label, so it
						// also matches functionKeyLabels[0] here and deletes a character.
						if (button.getTextModel().text
								.equals(functionKeyLabels[0])) {
							if (inputField.getText().toString().length() > 0
									&& inputField.getSelectionStart() > 0)
								inputField.getText().delete(
										inputField.getSelectionStart() - 1,
										inputField.getSelectionStart());
							
						} else if (button.getTextModel().text
								.equals(functionKeyLabels[1])) {
							inputField.setText("");
						} else if (button.getTextModel().text
								.equals(functionKeyLabels[5])) {
							if (listener != null)
								listener.onDone();
							dismissKeyboard();
						} 

						else if (button.getTextModel().text
								.contains("/" + pageCount)) {
							// Page key: advance to the next page of symbols
							updatePageLabels(pageIndex = ++pageIndex % pageCount);
						} else if (button.getTextModel().text
								.equals(functionKeyLabels[3])) {
							showLetterKeys();
						} else if (button.getTextModel().text
								.equals(functionKeyLabels[4])) {
							showNumberKeys();
						} else {
							int selStart = inputField.getSelectionStart();
							inputField.getText().insert(selStart,
									button.getTextModel().text);
						}
					}
					// Every handled release clears the highlight and hides the popup through
					// message 3.
					if (focusedButton != null) {
						focusedButton.setFocus(false);
					}
					Message m = handler.obtainMessage();
					m.what = 3;
					handler.sendMessage(m);

				}
			} else if (action == 2) {
				// While the finger moves, the key under it is refocused with a preview, using the
				// same coordinate conversion as the release code.
				if (mode == 1 || mode==6) {
				
					float i = motionEvent.getX()
							+ (((UIButton) v).getLeft());
					float j = motionEvent.getY()
							+ (((UIButton) v).getTop()) + key / 4
							* rowHeight;

					focusKeyAt(i, j, false);
				} else if (mode == 5) {
					float i = motionEvent.getX()
							+ (((UIButton) v).getLeft());
					float j = motionEvent.getY() + key / 4
							* rowHeight;

					focusKeyAt(i, j, false);
				} else {
					if (key < 10) {
						float i = motionEvent.getX()
								+ (((UIButton) v).getLeft());
						float j = motionEvent.getY()
								+ (((UIButton) v).getTop()) + key / 10
								* rowHeight;

						focusKeyAt(i, j, false);
					} else if (key >= 10 && key < 28) {
						float i = motionEvent.getX()
								+ ((UIButton) v).getLeft();
						float j = motionEvent.getY()
								+ ((UIButton) v).getTop()
								+ rowHeight * ((key - 10) / 9) + rowHeight;

						focusKeyAt(i, j, false);
					} else {
						float i = motionEvent.getX()
								+ ((UIButton) v).getLeft();
						float j = motionEvent.getY() + rowHeight * 3;

						focusKeyAt(i, j, false);
					}
				}

			}else if(action == 3){
				// On cancel, the preview is hidden and nothing is typed.
				popupText.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Ignores a dismissal reported for a dialog that this instance no longer holds. After
		// dismissKeyboard sets dialog to null, its own dismissal does not run the teardown twice.
		if (dialog == this.dialog)
			dismissKeyboard();

	}

	/**
	 * Character keys (0-2, 4-6, 8-10 and 13) get 21-size text on the key image. The others get
	 * 17-size text, and key 3 alone gets the delete image. The tag records the index that
	 * notifyTouch reads back.
	 */
	public final void addNumberKey(int left, int top, int right, int bottom,
			int width, int height, LinearLayout container, int index) {
		UIButton button = new UIButton(context);

		if ((index >= 0 && index <= 2) || (index >= 4 && index <= 6)
				|| (index >= 8 && index <= 10) || index == 13) {
			numberKeyImage.setResources(R.drawable.keyboard_item,
					R.drawable.keyboard_item_focus, width, height);
			button.setImageModel(numberKeyImage);
			button.setTextModel(new TextModel(numberKeyLabels[index], textColor,
					-1, 21, 0, 0, 0, 0));
		} else {
			delImage.setResources(R.drawable.keboard_del,
					R.drawable.keboard_del_focus, width, height);
			itemImage.setResources(R.drawable.keyboard_item,
					R.drawable.keyboard_item_focus, width, height);
			button.setImageModel(index == 3 ? delImage : itemImage);
			// With useCharacters set, key 14 shows charactersLabel and so opens the function panel
			// instead of handing off to the system keyboard.
			if (useCharacters && index == 14) {
				button.setTextModel(new TextModel(charactersLabel, textColor,
						-1, 17, 0, 0, 0, 0));
			} else {
				button.setTextModel(new TextModel(numberKeyLabels[index],
						textColor, -1, 17, 0, 0, 0, 0));
			}
		}
		button.setTouchListener(this);
		button.setTag(index);
		button.enableClickOnMove();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		params.setMargins(left, top, right, bottom);
		container.addView(button, params);
		numberButtons[index] = button;
	}

	/**
	 * Special keys 19, 27, 28 and 30 get smaller text, at size 17 for 19 and 15 otherwise. Key 27
	 * gets the delete image, and every other key gets the round key image.
	 */
	public final void addLetterKey(int left, int top, int right, int bottom,
			int width, int height, LinearLayout container, int index) {
		UIButton button = new UIButton(context);

		if (index == 19 || index == 27 || index == 28 || index == 30
				) {
			TextModel textModel;
			if (useCharacters && index == 19) {
				textModel = new TextModel(charactersLabel, textColor, -1,
						index == 19 ? 17 : 15, 0, 0, 0, 0);
				button.setTextModel(textModel);
			} else {
				textModel = new TextModel(lowerKeyLabels[index], textColor,
						-1,
						index == 19 ? 17 : 15, 0, 0, 0, 0);
				button.setTextModel(textModel);
			}
			if (index == 19 || index == 27) {
				button.setImageModel(new ImageModel(
						index == 27 ? R.drawable.keboard_del
								: R.drawable.keyboard_item_round,
						index == 27 ? R.drawable.keboard_del_focus
								: R.drawable.keyboard_item_round_focus, width,
						height));
			} else {
				int imgId = R.drawable.keyboard_item_round;
				int focusImage = R.drawable.keyboard_item_round_focus;
				button.setImageModel(new ImageModel(imgId, focusImage, width,
						height));
			}
		} else {
			button.setTextModel(new TextModel(lowerKeyLabels[index], textColor,
					-1, 21, 0, 0, 0, 0));
			button.setImageModel(new ImageModel(R.drawable.keyboard_item_round,
					R.drawable.keyboard_item_round_focus, width, height));
		}
		button.setTouchListener(this);
		button.setTag(index);
		button.enableClickOnMove();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		params.setMargins(left, top, right, bottom);
		container.addView(button, params);
		letterButtons[index] = button;
	}

	/**
	 * Used for key 30, the wide bottom-row key. It always takes its text from lowerKeyLabels at
	 * size 21 and passes the full width to setLabelLayout.
	 */
	public final void addWideLetterKey(int left, int top, int right, int bottom,
			int width, int height, LinearLayout container, int index,
			boolean wide) {
		UIButton button = new UIButton(context);

		button.setTextModel(new TextModel(lowerKeyLabels[index], textColor, -1,
				21, 0, 0, 0, 0));
		button.setImageModel(new ImageModel(R.drawable.keyboard_item_round,
				R.drawable.keyboard_item_round_focus, width, height));
		button.setTouchListener(this);
		button.setTag(index);
		button.enableClickOnMove();
		button.setLabelLayout(width, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		params.setMargins(left, top, right, bottom);
		container.addView(button, params);
		letterButtons[index] = button;
	}

	/**
	 * Builds a function-grid slot with the symbol that page 0 puts there, using the same
	 * slot-to-symbol mapping as updatePageLabels. If the index is past the end of symbolKeyLabels,
	 * it returns before storing a button, and that slot stays null.
	 */
	public final void addFunctionKey(int left, int top, int right, int bottom,
			int width, int height, LinearLayout container, int index) {
		UIButton button = new UIButton(context);

		if ((index >= 0 && index <= 2) || (index >= 4 && index <= 6)
				|| (index >= 8 && index <= 10) || index == 13) {
			// A local variable that hides the field of the same name; the field's current page is
			// not read or changed here.
			int pageIndex = index;
			if (index >= 0 && index <= 2) {
				pageIndex = index;
			} else if (index >= 4 && index <= 6) {
				pageIndex = index - 1;
			} else if (index >= 8 && index <= 10) {
				pageIndex = index - 2;
			} else if (index == 13) {
				pageIndex = index - 4;
			}
			if (pageIndex >= symbolKeyLabels.length)
				return;
			numberKeyImage.setResources(R.drawable.keyboard_item,
					R.drawable.keyboard_item_focus, width, height);
			button.setImageModel(numberKeyImage);
			button.setTextModel(new TextModel(symbolKeyLabels[pageIndex],
					textColor, -1, 21, 0, 0, 0, 0));
		} else {
			delImage.setResources(R.drawable.keboard_del,
					R.drawable.keboard_del_focus, width, height);
			itemImage.setResources(R.drawable.keyboard_item,
					R.drawable.keyboard_item_focus, width, height);
			button.setImageModel(index == 3 ? delImage : itemImage);
			String text = null;
			if (index == 3) {
				text = functionKeyLabels[0];
			} else if (index == 7) {
				text = functionKeyLabels[1];
			} else if (index == 11) {
				// Starts at page 1; with 32 symbols this reads "1/4".
				text = "1/" + pageCount;
			} else if (index == 12) {
				text = functionKeyLabels[3];
			} else if (index == 14) {
				text = functionKeyLabels[4];
			} else if (index == 15) {
				text = functionKeyLabels[5];
			}
			button.setTextModel(new TextModel(text, textColor, -1, 17, 0, 0, 0,
					0));
		}
		button.setTouchListener(this);
		button.setTag(index);
		button.enableClickOnMove();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height);
		params.setMargins(left, top, right, bottom);
		container.addView(button, params);
		functionButtons[index] = button;
	}

	/**
	 * Creates the preview label only once per lifetime of popupText. It uses white bold text at
	 * size 21 on the highlight background.
	 */
	public final void createPopupText() {
		if (popupText == null) {
			popupText = new TextView(context);
			popupText.setTextColor(-1);
			popupText.setTypeface(Typeface.DEFAULT, 1);
			popupText.setTextSize(21.0F);
			popupText.setBackgroundResource(R.drawable.key_highlight);
			DensityUtil.dpToPx(50.0F);
			DensityUtil.dpToPx(60.0F);


		}
	}

	public final void showNumberKeys() {//数字键盘
		// rowHeight is recomputed on every call, because the letter panel sets a different pitch
		// and the touch offsets must match the grid now on screen.
		mode = 1;
		rowHeight = (keyboardHeight - DensityUtil.dpToPx(0.5f) * 3) / 4;
		if (numberPanel == null) {
			numberPanel = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.keyboard_number, null);
			int hg = DensityUtil.dpToPx(0.5f);
			// Sizes four columns with three 0.5 dp gaps. For example, a screen 1080 px wide with 1
			// px gaps gives (1080 - 3) / 4 = 269 px per key, and a keyboard 560 px high gives
			// rowHeight (560 - 3) / 4 = 139.
			int columnWidth = (screenWidth - hg * 3) / 4;
			hg = DensityUtil.dpToPx(0.5f);
			int vg = (keyboardHeight - hg * 3) / 4;
			rowHeight = vg;
			LinearLayout layout;
			int index = 0;
			{
				layout = (LinearLayout) numberPanel
						.findViewById(R.id.word_line_1);

				for (int i = 0; i < 4; i++) {
					// The first key in each row has no left margin, and rows after the first get a
					// one-gap top margin. Together these make the row pitch that the touch code
					// multiplies.
					addNumberKey(i == 0 ? 0 : hg, 0, 0, 0, columnWidth,
							vg, layout, index++);
				}
			}
			{
				layout = (LinearLayout) numberPanel
						.findViewById(R.id.word_line_2);

				for (int i = 0; i < 4; i++) {
					addNumberKey(i == 0 ? 0 : hg, hg, 0, 0, columnWidth,
							vg, layout, index++);
				}
			}
			{
				layout = (LinearLayout) numberPanel
						.findViewById(R.id.word_line_3);

				for (int i = 0; i < 4; i++) {
					addNumberKey(i == 0 ? 0 : hg, hg, 0, 0, columnWidth,
							vg, layout, index++);
				}
			}
			{
				layout = (LinearLayout) numberPanel
						.findViewById(R.id.word_line_4);

				for (int i = 0; i < 4; i++) {
					addNumberKey(i == 0 ? 0 : hg, hg, 0, 0, columnWidth,
							vg, layout, index++);
				}
			}

		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
				keyboardHeight);
		// Rule 10 is RelativeLayout.ALIGN_PARENT_TOP.
		params.addRule(10);
		container.removeAllViews();
		container.addView(numberPanel, params);
	}

	public final void showFunctionKeys() {//功能键盘
		mode = 6;
		// Uses the same geometry as the number grid, so focusKeyAt and notifyTouch can apply the i
		// / 4 row offsets to it.
		rowHeight = (keyboardHeight - DensityUtil.dpToPx(0.5f) * 3) / 4;
		if (functionPanel == null) {
			functionPanel = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.keyboard_number, null);
			int hg = DensityUtil.dpToPx(0.5f);
			int columnWidth = (screenWidth - hg * 3) / 4;
			hg = DensityUtil.dpToPx(0.5f);
			int vg = (keyboardHeight - hg * 3) / 4;
			rowHeight = vg;
			LinearLayout layout;
			int index = 0;
			{
				layout = (LinearLayout) functionPanel
						.findViewById(R.id.word_line_1);

				for (int i = 0; i < 4; i++) {
					addFunctionKey(i == 0 ? 0 : hg, 0, 0, 0,
							columnWidth, vg, layout, index++);
				}
			}
			{
				layout = (LinearLayout) functionPanel
						.findViewById(R.id.word_line_2);

				for (int i = 0; i < 4; i++) {
					addFunctionKey(i == 0 ? 0 : hg, hg, 0, 0,
							columnWidth, vg, layout, index++);
				}
			}
			{
				layout = (LinearLayout) functionPanel
						.findViewById(R.id.word_line_3);

				for (int i = 0; i < 4; i++) {
					addFunctionKey(i == 0 ? 0 : hg, hg, 0, 0,
							columnWidth, vg, layout, index++);
				}
			}
			{
				layout = (LinearLayout) functionPanel
						.findViewById(R.id.word_line_4);

				for (int i = 0; i < 4; i++) {
					addFunctionKey(i == 0 ? 0 : hg, hg, 0, 0,
							columnWidth, vg, layout, index++);
				}
			}

		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
				keyboardHeight);
		params.addRule(10);
		container.removeAllViews();
		container.addView(functionPanel, params);
	}

	public final void showLetterKeys() {//字母键盘
		mode = 2;
		if (letterPanel == null) {
			letterPanel = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.keyboard_number, null);
			int hg = DensityUtil.dpToPx(6.0f);
			// Ten keys with eleven 6 dp gaps. For example, 1080 px with 18 px gaps gives (1080 -
			// 198) / 10 = 88 px per key, and rowHeight (keyboardHeight - 5 * 18) / 4.
			int columnWidth = (screenWidth - hg * 11) / 10;
			hg = DensityUtil.dpToPx(6.0f);
			int vg = (keyboardHeight - hg * 5) / 4;
			rowHeight = vg;
			LinearLayout layout;
			int index = 0;
			{
				layout = (LinearLayout) letterPanel
						.findViewById(R.id.word_line_1);

				for (int i = 0; i < 10; i++) {
					addLetterKey(hg, hg, 0, 0, columnWidth, vg,
							layout, index++);
				}
			}

			{
				layout = (LinearLayout) letterPanel
						.findViewById(R.id.word_line_2);
				// Centres the nine keys. With the numbers above, (1080 - 792 - 144) / 2 = 72 px
				// goes before the first key.
				int left = (screenWidth - columnWidth * 9 - hg * 8) / 2;
				for (int i = 0; i < 9; i++) {
					addLetterKey(i == 0 ? left : hg, hg, 0, 0,
							columnWidth, vg, layout, index++);
				}
			}

			{
				layout = (LinearLayout) letterPanel
						.findViewById(R.id.word_line_3);
				// The end keys 19 and 27 take width left, which widens them to fill the row. With
				// the numbers above, (1080 - 616 - 180) / 2 = 142 px.
				int left = (screenWidth - columnWidth * 7 - hg * 10) / 2;
				for (int i = 0; i < 9; i++) {
					if (i == 0) {
						addLetterKey(hg, hg, 0, 0, left, vg, layout,
								index++);
					} else if (i == 8) {
						addLetterKey(hg, hg, 0, 0, left, vg, layout,
								index++);
					} else {
						addLetterKey(hg, hg, 0, 0, columnWidth, vg,
								layout, index++);
					}
				}
			}

			{
				layout = (LinearLayout) letterPanel
						.findViewById(R.id.word_line_4);
				// Keys 28 and 31 are two columns wide and key 29 is one column. Key 30 gets the
				// rest: with the numbers above, 1080 - 352 - 88 - 90 = 550 px.
				int shiftWidth = columnWidth * 2;
				int spaceWidth = screenWidth - shiftWidth * 2 - columnWidth
						- hg * 5;
				addLetterKey(hg, hg, 0, 0, shiftWidth, vg, layout,
						index++);
				addLetterKey(hg, hg, 0, 0, columnWidth, vg, layout,
						index++);
				addWideLetterKey(hg, hg, 0, 0, spaceWidth, vg, layout,
						index++, true);
				addLetterKey(hg, hg, 0, 0, shiftWidth, vg, layout,
						index++);
			}

		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
				keyboardHeight);
		params.addRule(10);
		container.removeAllViews();
		container.addView(letterPanel, params);
	}
}

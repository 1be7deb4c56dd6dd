package app.kit.ui.core;

import com.selmetix.enterprise.R;

// The attributes UIButton reads from its layout tag, by index into this array.
public final class CustomAttrs {
    public static final int[] customUIAttrs = R.styleable.UIButton;
}

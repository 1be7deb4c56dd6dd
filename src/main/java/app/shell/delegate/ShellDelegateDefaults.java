package app.shell.delegate;

import com.selmetix.shell.delegate.IShellDelegate;

public final class ShellDelegateDefaults {
    public static void $default$castScreenAction(IShellDelegate delegate, String url) {

    }

    public static void $default$closeLandScape(IShellDelegate delegate) {
    }

    public static void $default$openLandScape(IShellDelegate delegate) {

    }

    public static void $default$webShare(IShellDelegate delegate, int contentType, String shareTitle, String shareContent, String shareUrl, int shareFrom) {

    }
}

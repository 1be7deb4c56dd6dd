package app.web;

import androidx.fragment.app.Fragment;

import com.selmetix.wfc.enterprise.activity.BaseActivity;

/**
 * Base of the fragments that host a web page: the loading dialog of the host activity, full screen,
 * long-click handling and the js callback id waiting for an activity result.
 */
public class WebFragment extends Fragment {

    public boolean longClickConsumed;

    /** The js callback id waiting for the result of a started activity (contact, gallery). */
    public String pendingCallback;

    public void setLongClickConsumed(boolean consume) {
        longClickConsumed = consume;
    }

    public void onTitleChanged(String title) {
    }

    public void onPageClose() {
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    public void setFullScreen(boolean full) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onStateChanged(full);
        }
    }

    public void rememberPending(String value) {
        pendingCallback = value;
    }

    public void release() {
        pendingCallback = null;
    }
}

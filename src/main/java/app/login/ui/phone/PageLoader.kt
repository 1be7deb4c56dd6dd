/*
 * Constructing a PageLoader hands the fragment type and container to LoginApi's jump router, if
 * one is set; no state is kept.
 */
package app.login.ui.phone

import android.widget.LinearLayout
import app.login.res.LoginApi

class PageLoader(
    currentFragmentType: Int,
    parentView: LinearLayout
) {

    init {
        val jumpRouter = LoginApi.getJumpRouter()
        jumpRouter?.onLoginViewAttached(currentFragmentType, parentView)
    }

    companion object Factory {
        fun create(currentFragmentType: Int, parentView: LinearLayout): PageLoader {
            return PageLoader(currentFragmentType, parentView)
        }
    }
}

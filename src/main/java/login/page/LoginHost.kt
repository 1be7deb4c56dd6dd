package login.page

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.login.viewmodel.LoginViewModel

/**
 * 在某些页面需要获取宿主的一些操作入口
 *
 */
interface LoginHost {
    fun showProgress()
    fun hideProgress()
    val jumpListener: LoginViewModel
    val fragment: Fragment?

    /**
     * use this method carefully in case it happens that in process of the operation
     * if the fragment has been detached from its parent
     */
    val activity: FragmentActivity

    fun finishHost()
    /**
     * requestParams may be null when the target page needs no data.
     */
    fun switchPage(pageType: Int, replace:Boolean,requestParams:LoginParams?)
}

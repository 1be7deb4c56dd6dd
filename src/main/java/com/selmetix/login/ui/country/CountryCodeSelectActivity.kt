/*
 * Lists country dialling codes read from a bundled JSON asset and returns the picked area code to
 * the caller. Pinned countries come first, with a letter side bar and sticky letter headers.
 * onCreate themes the window, wires the search box, sets up views and then loads the list.
 * loadCountries fills countries, the adapter and indexMap, which the side bar uses to scroll. Each
 * search string is filtered off the main thread and replaces the adapter data, and letter headers
 * are shown only while the box is empty.
 */
package com.selmetix.login.ui.country

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.res.ColorRes
import app.login.res.DrawableRes
import app.login.res.IdRes
import app.login.res.LayoutRes
import app.login.res.LoginApi
import app.login.res.ResIds
import app.login.status.LoginLanguage
import login.model.CountryState
import login.country.adapter.CountryHeaderAdapter
import app.base.login.ui.country.adapter.decoration.HeaderDecorationBuilder
import app.login.holder.ItemClickListener
import app.login.click.LoginToast
import app.login.click.StatusBarUtils
import app.login.click.textChanges
import app.login.click.getColor
import app.util.JsonUtil
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.ui.country.data.CountryCodeBean
import com.selmetix.login.ui.country.data.SelectCountryCode
import com.selmetix.login.ui.country.ui.CountryAdapter
import com.selmetix.login.ui.country.ui.WaveSideBar
import com.selmetix.login.ui.widget.TitleBar
import androidx.recyclerview.widget.DividerItemDecoration
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ObjectUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.Locale

class CountryCodeSelectActivity : FragmentActivity() {
    lateinit var config: CountryState
    /**
     * Full display list: pinned countries at the front, then every country in alphabetical order,
     * so pinned ones appear twice; search filters this list.
     */
    private var countries: List<SelectCountryCode> = listOf()
    /**
     * Maps a capital letter to the adapter position of its first row, with # at the top; insertion
     * order is the order the side bar shows.
     */
    private val indexMap = LinkedHashMap<String, Int>()

    private val countryAdapter: CountryAdapter by lazy {
        CountryAdapter(this).apply {
            setHasStableIds(true)
        }
    }

    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private lateinit var searchDisposable: Disposable
    private lateinit var recyclerView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and status bar are set before super.onCreate so they are in place before the
        // content view is inflated.
        theme.applyStyle(ThemeConfig.getThemeResId(), true)
        StatusBarUtils.setStatusBarColor(this, ThemeConfig.getBgColor())
        StatusBarUtils.setStatusBarDarkIcon(this, ThemeConfig.isWhiteTheme())
        StatusBarUtils.setMarshmallowStatusBarIcon(this, ThemeConfig.isWhiteTheme())
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.login_activity_country_code_select)
        config = LoginApi.countryCodeConfig

        val searchEditView = findViewById<EditText>(IdRes.ed_search)
        searchEditView.hint = LoginLanguage.getResString(ResIds.login_search)
        // switchMap drops the search still running for older text when new text arrives, so only
        // the latest query's result reaches onSearchResult on the main thread.
        searchDisposable = searchEditView.textChanges().switchMap { input ->
            searchCountries(input)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { result ->
            onSearchResult(searchEditView, result)
        }
        initViews()
        loadCountries()
    }

    private class RegionComparator : Comparator<SelectCountryCode> {
        override fun compare(o1: SelectCountryCode, o2: SelectCountryCode): Int {
            // Only the first letter of regionEn is compared; sortedWith is stable, so countries
            // sharing a letter keep their JSON order.
            return o1.data.regionEn[0].compareTo(o2.data.regionEn[0])
        }
    }

    fun loadCountries() {
        // If the asset text or the parsed list is null, nothing is loaded.
        ResourceUtils.readAssets2String("login_countrycode.json")?.let {
            val data: List<CountryCodeBean>? = JsonUtil.fromJsonList(
                it,
                CountryCodeBean::class.java
            )
            data?.let {

                val countries = data.map {
                    SelectCountryCode().apply {
                        this.data = it
                        // When config is visible, only ids in config.indexes can be picked;
                        // otherwise every country can.
                        if (config.isVisible()) {
                            enableSelection = config.indexes.contains(it.id)
                        } else {
                            enableSelection = true
                        }
                    }
                }.sortedWith(RegionComparator()).let {
                    distinctById(it)
                }.let {
                    buildIndex(it)
                    // Pinned countries are put in front of the alphabetical list
                    it.toMutableList().apply {
                        // Walking the ids in reverse while inserting at 0 leaves the pinned rows
                        // in priorityCountryIds order; ids not in the list are skipped.
                        priorityCountryIds.reversed().forEach { countryId ->
                            it.find { it.data.id == countryId }?.let { country ->
                                add(0, country)
                            }
                        }
                    }
                }
                this.countries = countries
                updateCountries(countries)
                // Keys set by the first call are never overwritten, so this second pass keeps the
                // earlier positions and mainly reposts the side bar update.
                buildIndex(countries)
            }
        }

    }

    private fun buildIndex(countries: List<SelectCountryCode>) {
        // Letter positions are shifted by the pinned countries shown first
        val priorIndex = priorityCountryIds.size
        indexMap["#"] = 0
        countries.forEachIndexed { index, selectCountryCode ->
            val firstName = selectCountryCode.data.regionEn.first().uppercaseChar().toString()
            if (!indexMap.containsKey(firstName)) {
                // Example: if the first A country sits at sorted index 0, A maps to 0 + 8 = 8, the
                // row after the eight pinned ids, while # maps to 0, the first pinned row.
                indexMap[firstName] = index + priorIndex
            }
        }
        // Posted to the main looper so the side bar receives the keys after the current
        // main-thread work finishes.
        Handler(Looper.getMainLooper()).post(SideBarIndexUpdater(this))
    }

    private fun initViews() {
        if (LoginApi.commonConfig.isShowLogoWithBackBtn) {
            findViewById<TitleBar>(IdRes.titleBar).setLeftImage(
                LoginApi.commonConfig.getAppLogoIconId(), null
            )
        }
        findViewById<TitleBar>(IdRes.titleBar).title =
            LoginLanguage.getResString(
                ResIds.login_select_countrycode
            )
        recyclerView = findViewById(IdRes.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this@CountryCodeSelectActivity)
        // The divider is prepared here but not attached to the list
        DividerItemDecoration(this, LinearLayoutManager.VERTICAL).apply {
            setDrawable(
                ColorDrawable(getColor(this@CountryCodeSelectActivity, ColorRes.login_color_divider_e3))
            )
        }
        // With no item animator, replacing the data on each keystroke redraws rows without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = countryAdapter
        countryAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val country = countryAdapter.getItem(position)
                // Disabled countries stay listed but only show a toast; a picked country returns
                // its areaCode under country_code with RESULT_OK.
                if (country.enableSelection) {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(
                            "country_code", country.data.areaCode
                        )
                    })
                    finish()
                } else {
                    LoginToast.showToast(getString(ResIds.login_area_unsupport))
                }
            }

            override fun onChildClick(view: View, position: Int) {

            }
        })
        findViewById<WaveSideBar>(IdRes.sideBar)?.apply {
            setOnSelectIndexItemListener { index, s ->
                recyclerView.scrollToPosition(indexMap[s] ?: 0)
            }
        }

        findViewById<View>(IdRes.selected_bg).apply {
            setBackgroundColor(ThemeConfig.getBgColor())
        }
        findViewById<View>(IdRes.search_parent).apply {
            setBackgroundColor(ThemeConfig.getBgColor())
        }
        val searchSelectedBgView = findViewById<ViewGroup>(IdRes.search_selected_bg)
        searchSelectedBgView?.apply {
            // The search box background follows the theme: the white shape for the white theme,
            // the black shape otherwise.
            if (ThemeConfig.isWhiteTheme()) {
                setBackgroundResource(DrawableRes.login_bg_shape_search_white)
            } else {
                setBackgroundResource(DrawableRes.login_bg_shape_search_black)
            }
        }
    }

    class SideBarIndexUpdater(private val activity: CountryCodeSelectActivity) : Runnable {
        override fun run() {
            // Keys are passed in insertion order, so # comes first and letters follow in list
            // order.
            activity.findViewById<WaveSideBar>(IdRes.sideBar)
                .setIndexItems(activity.indexMap.keys.toTypedArray())
        }
    }

    private fun updateCountries(
        countries: List<SelectCountryCode>,
        updateIndexBar: Boolean = true
    ) {
        countryAdapter.setData(countries)
        // The previous header decoration is removed first so headers built for an older list never
        // stay attached.
        itemDecoration?.let {
            findViewById<RecyclerView>(IdRes.recyclerView).removeItemDecoration(it)
        }
        // Headers are rebuilt only for a non-empty list when updateIndexBar is set.
        if (!ObjectUtils.isEmpty(countries) && updateIndexBar) {
            itemDecoration = HeaderDecorationBuilder().apply {
                setRecyclerView(recyclerView)
                setAdapter(countryAdapter)
                setHeaderAdapter(
                    CountryHeaderAdapter(countries, priorityCountryIds.size)
                )
            }.build()
            recyclerView.addItemDecoration(itemDecoration!!)
        }
    }

    private fun onSearchResult(editText: EditText, result: List<SelectCountryCode>) {
        // Headers are requested only when the search box is empty, that is, when the full list is
        // shown.
        updateCountries(
            countries = result, TextUtils.isEmpty(editText.text)
        )
    }

    private fun searchCountries(
        query: String
    ): Publisher<List<SelectCountryCode>> {
        return if (TextUtils.isEmpty(query).not()) {

            Flowable.just(countries.filter {
                // Matching is a case-insensitive substring test on mix() in the default locale;
                // for example, the query AL becomes al.
                it.data.mix().lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
            }).map {
                // Because countries holds pinned rows twice, deduplication keeps the first, pinned
                // copy of each match.
                distinctById(it)
            }
        } else {
            // An empty query restores the full list as loaded, pinned duplicates included.
            Flowable.just(countries)
        }
    }


    private fun distinctById(list: List<SelectCountryCode>): List<SelectCountryCode> {
        val seenIds = mutableSetOf<Int>()
        // Set.add returns false for an id already seen, so only the first occurrence survives; ids
        // 710, 5, 710 give 710, 5.
        return list.filter { seenIds.add(it.data.id) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops search results from reaching the views of a destroyed activity.
        searchDisposable.dispose()
    }


    companion object {
        // Ids of the countries listed before all others
        val priorityCountryIds = listOf(710, 711, 712, 713, 610, 701, 637, 559)
    }
}

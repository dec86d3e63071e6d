/*
 * Shows the user's favorites in a D-pad driven grid and lets them toggle an edit mode, remove one
 * item or clear them all. setupViews reads the restriction flag and wires the adapter and buttons.
 * onRefresh then either loads through the presenter directly or, when restricted, hides the title
 * and grid until a password is set or verified. Presenter callbacks fill the adapter, the total
 * count and the empty-state text, and call exitCallback when nothing is left. Views come from an
 * id-keyed cache that is emptied in onDestroyView, and PanelMyList and PanelListLive hooks can
 * take over a step by returning true.
 */
package app.panel

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.config.AppConstants
import app.contract.FavoritePresenter
import app.contract.FavoriteView
import app.dialog.SetPasswordDialog
import app.dialog.VerifyPasswordDialog
import org.greenrobot.eventbus.Subscribe
import app.navigation.navigate
import app.password.PasswordDialogHelper
import app.password.PasswordStore
import app.personal.FavoriteAdapter
import app.router.Router
import app.user.FavoritePresenterImpl
import app.util.ClickGuard
import app.util.ToastUtil
import app.util.UmengEvents
import app.util.setupGrid
import com.mine.R
import com.module.basemvp.BaseMVPActivity
import com.module.event.UpdateVodFavEvent
import com.module.view.LoadingView
import androidx.leanback.widget.VerticalGridView
import com.request.result.FavoriteList
import com.request.result.GetFavoritesResultData
import com.tordemex.adamantium.ui.PanelListLive
import com.tordemex.adamantium.ui.PanelMyList
import db.ConfirmDialog
import java.util.ArrayList

/**
 * 「我的收藏」页：收藏列表的展示、编辑与删除。
 */
class FavoriteFragment : BaseMvpFragment<FavoritePresenter>(), FavoriteView, View.OnClickListener {

    private val tag = "FavoriteFragment"
    /**
     * Toggled by the edit button and cleared by Back or when the list becomes empty. While true,
     * the delete-all dialog is refused and the edit icon rests on its blue state.
     */
    private var isEditMode = false
    private var confirmDialog: ConfirmDialog? = null
    private val shouldLoadData = true
    /**
     * Read from the "is_restricted" argument in setupViews, so it must be set there before
     * onRefresh decides whether to ask for a password. It is also forwarded to the details screen.
     */
    private var isRestricted = false

    // 按 id 缓存的 view
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Mirrors the adapter's focus state. It is reset when focus leaves the grid and is reported
     * through isFocusRequested.
     */
    private var focusRequested = false

    /**
     * The adapter is created on first access, so every listener and data call below works on this
     * one instance.
     */
    private val adapterLazy: FavoriteAdapter by lazy {
        FavoriteAdapter()
    }

    /**
     * Only state 2 selects the blue icon; states 0 and 1 both show the white one. The delete
     * button's focus listener passes only 0 or 1, so it always shows white.
     */
    private fun updateDeleteIcon(state: Int) {
        when (state) {
            0 -> findViewCached(R.id.mDeleteImg)?.let {
                (it as ImageView).setImageResource(R.mipmap.vod_icon_del_white)
            }
            1 -> findViewCached(R.id.mDeleteImg)?.let {
                (it as ImageView).setImageResource(R.mipmap.vod_icon_del_white)
            }
            2 -> findViewCached(R.id.mDeleteImg)?.let {
                (it as ImageView).setImageResource(R.mipmap.vod_icon_del_blue)
            }
        }
    }
    
    /**
     * The states are 0 (idle), 1 (focused) and 2 (edit mode, unfocused); only 2 turns the icon
     * blue. For example, leaving the edit button while edit mode is on yields state 2, which is
     * blue.
     */
    private fun updateEditIcon(state: Int) {
        when (state) {
            0 -> findViewCached(R.id.mEditImg)?.let {
                (it as ImageView).setImageResource(R.mipmap.vod_icon_edit_white)
            }
            1 -> findViewCached(R.id.mEditImg)?.let {
                (it as ImageView).setImageResource(R.mipmap.vod_icon_edit_white)
            }
            2 -> findViewCached(R.id.mEditImg)?.let {
                (it as ImageView).setImageResource(R.mipmap.vod_icon_edit_blue)
            }
        }
    }
    
    /**
     * The `!!` lookups require the fragment's view to exist, so this runs from setupViews after
     * the layout is inflated.
     */
    private fun initListeners() {
        adapterLazy.setFocusStateListener {
            focusRequested = it
        }
        // When focus leaves the grid, it is moved back to the edit button so it does not land
        // somewhere outside the panel.
        adapterLazy.setOnFocusExitListener {
            focusRequested = false
            findViewCached(R.id.mEditLayout)!!.requestFocus()
        }
        adapterLazy.setOnItemClickListener { isDelete, item: FavoriteList ->
            if (isDelete) {
                // A delete tap is dropped whenever ClickGuard.isFastClick() reports true, so
                // repeated presses do not send several delete requests.
                if (!ClickGuard.isFastClick()) {
                    deleteFavorite(item)
                }
            } else {
                openFavorite(item)
            }
        }
        
        // The icon depends on both focus and edit mode, so this branch has to match the one in
        // onClick after a toggle.
        findViewCached(R.id.mEditLayout)!!.setOnFocusChangeListener { v, hasFocus ->
            if (isEditMode) {
                updateEditIcon(if (hasFocus) 1 else 2)
            } else {
                updateEditIcon(if (hasFocus) 1 else 0)
            }
        }
        
        findViewCached(R.id.mDeleteLayout)!!.setOnFocusChangeListener { v, hasFocus ->
            updateDeleteIcon(if (hasFocus) 1 else 0)
        }

        findViewCached(R.id.mEditLayout)!!.setOnClickListener(this)
        findViewCached(R.id.mDeleteLayout)!!.setOnClickListener(this)
    }
    
    /**
     * refresh=true calls loadFavorites and false calls reloadFavorites. This is the same flag that
     * onRefresh receives as isLazyLoad.
     */
    private fun showContentViews(refresh: Boolean) {
        findViewCached(R.id.mTitleLayout)?.let { it.visibility = View.VISIBLE }
        findViewCached(R.id.mGridView)?.let { it.visibility = View.VISIBLE }
        if (refresh) {
            presenter().loadFavorites()
        } else {
            presenter().reloadFavorites()
        }
    }

    private fun verifyPasswordThen(refresh: Boolean) {
        // TextUtils.isEmpty treats both null and "" as "no password stored", so the user is asked
        // to create one first.
        if (TextUtils.isEmpty(PasswordStore.getPassword())) {
            // 尚未设置密码：先设置，成功后再显示内容
            PasswordDialogHelper.getInstance().showSetPasswordDialog(
                childFragmentManager,
                object : SetPasswordDialog.Listener {
                    // Cancel and dismiss do nothing, so the title and grid stay invisible until a
                    // later refresh asks again.
                    override fun onCancel() {}

                    override fun onDismiss() {}

                    override fun onPasswordSet() {
                        PasswordDialogHelper.showTip(context!!, context!!.getString(R.string.pwd_set_suc))
                        showContentViews(refresh)
                    }
                }
            )
        } else {
            PasswordDialogHelper.getInstance().showVerifyPasswordDialog(
                childFragmentManager,
                object : VerifyPasswordDialog.Listener {
                    override fun cancel() {}

                    override fun onVerified() {
                        showContentViews(refresh)
                    }

                    override fun onDismiss() {}
                }
            )
        }
    }
    
    /**
     * The dialog is refused with a toast in edit mode and when the adapter holds no items, so
     * deleteAllFavorites is never offered with an empty id list.
     */
    private fun showDeleteConfirmDialog(message: String) {
        if (isEditMode) {
            ToastUtil.show(context, resources.getString(R.string.toast_enter_cancel_mode))
            return
        }
        if (adapterLazy.getData().size == 0) {
            ToastUtil.show(context, resources.getString(R.string.empty_fav))
            return
        }
        confirmDialog = ConfirmDialog(requireContext(), R.layout.layout_delete_dialog)
        confirmDialog?.setMessage(message)
        confirmDialog?.setPositiveButton(resources.getString(R.string.dlg_ok)) { _, _ ->
            deleteAllFavorites()
        }
        confirmDialog?.setNegativeButton(resources.getString(R.string.dlg_cancel)) { _, _ -> }
        confirmDialog?.setCanceledOnTouchOutside(false)
        confirmDialog?.show()
        // Focus is moved to the dialog's default view so D-pad users land on a button right away.
        confirmDialog?.getDefaultFocusView()?.requestFocus()
    }
    
    /**
     * The content is hidden before the dialog appears, so favorites are not visible until a
     * password is set or verified.
     */
    private fun hideContentAndVerify(refresh: Boolean) {
        // 已脱离 Activity 时不再操作 view
        if (activity == null) return
        findViewCached(R.id.mTitleLayout)?.let { it.visibility = View.INVISIBLE }
        findViewCached(R.id.mGridView)?.let { it.visibility = View.INVISIBLE }
        verifyPasswordThen(refresh)
    }

    override fun showError(errCode: String) {
        // When PanelMyList.favoritesOffline returns true, the error stops here and is not passed
        // on to the hosting activity.
        if (PanelMyList.favoritesOffline(this)) return
        (activity as BaseMVPActivity<*>).handleError(errCode, true)
    }
    
    override fun getLayoutId(): Int = R.layout.fragment_record
    
    override fun isRestricted(): Boolean = isRestricted
    
    override fun isLoadOnEnter(): Boolean = false
    
    override fun onFavoritesLoaded(t: GetFavoritesResultData?) {
        // The presenter's result goes through PanelMyList.favorites first, and only its returned
        // value is displayed.
        val favoritesResultData = PanelMyList.favorites(this, t) as GetFavoritesResultData?
        if (favoritesResultData != null && (favoritesResultData.favoriteList?.size ?: 0) > 0) {
            adapterLazy.setData(favoritesResultData.favoriteList)
            // The count is read back from the adapter after setData, so a list of 3 items sets
            // mTotalText to "3".
            val dataCount = adapterLazy.getData().size
            findViewCached(R.id.mTotalText)?.let { (it as TextView).text = dataCount.toString() }
            findViewCached(R.id.mTextNoRecords)?.let { it.visibility = View.GONE }
            return
        }
        // A null result or an empty list is handled the same way: leave through exitCallback, show
        // "0", clear the grid and show the empty text.
        exitCallback()?.invoke()
        findViewCached(R.id.mTotalText)?.let { (it as TextView).text = "0" }
        adapterLazy.clear()
        findViewCached(R.id.mTextNoRecords)?.let { it.visibility = View.VISIBLE }
    }
    
    override fun hasEditOrDeleteFocus(): Boolean {
        return (findViewCached(R.id.mEditLayout)?.hasFocus() ?: false) ||
               (findViewCached(R.id.mDeleteLayout)?.hasFocus() ?: false)
    }
    
    override fun hasFavorites(): Boolean {
        return adapterLazy.getData().isNotEmpty()
    }
    
    /**
     * This is hasEditOrDeleteFocus with the grid added, so it is true while focus is anywhere in
     * this panel.
     */
    override fun hasListFocus(): Boolean {
        return (findViewCached(R.id.mEditLayout)?.hasFocus() ?: false) ||
               (findViewCached(R.id.mDeleteLayout)?.hasFocus() ?: false) ||
               (findViewCached(R.id.mGridView)?.hasFocus() ?: false)
    }
    
    override fun isFocusRequested(): Boolean = focusRequested
    
    /**
     * Focus goes to the grid when there is data. Otherwise it goes to the edit button, because an
     * empty grid has nothing to focus.
     */
    override fun requestDefaultFocus() {
        if (adapterLazy.getData().size > 0) {
            findViewCached(R.id.mGridView)?.requestFocus()
        } else {
            findViewCached(R.id.mEditLayout)?.requestFocus()
        }
    }

    /**
     * The cached views belong to the destroyed hierarchy. Without this clear, later lookups would
     * return those stale views instead of the recreated ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 释放缓存的 view 引用
        clearViewCache()
    }
    
    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun isShouldLoadData(): Boolean = shouldLoadData

    /**
     * 按 id 缓存 findViewById 的结果；找不到时返回 null 且不缓存。
     */
    fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) {
            // The non-local return leaves getOrPut without storing anything, so a missing view, or
            // no view at all, is retried on the next call rather than cached as null.
            view?.findViewById<View>(id) ?: return null
        }
    }

    override fun setupViews() {
        isRestricted = arguments?.getBoolean("is_restricted", false) ?: false
        // Stable ids let the grid keep item identity across notifyDataSetChanged calls made when
        // edit mode toggles.
        adapterLazy.setHasStableIds(true)
        (findViewCached(R.id.mGridView) as VerticalGridView).setupGrid(true)
        (findViewCached(R.id.mGridView) as VerticalGridView).setAdapter(adapterLazy)
        (findViewCached(R.id.mTextNoRecords) as TextView).let {
            // The empty text stays hidden until a load or update finds no favorites.
            it.visibility = View.GONE
            it.text = getString(R.string.no_favorite_yet)
        }
        initListeners()
    }

    override fun onLazyLoad() {
        onRefresh(true)
    }

    override fun onRefresh(isLazyLoad: Boolean) {
        // PanelMyList.refreshFavorites is called on every refresh, before either loading path.
        PanelMyList.refreshFavorites(this)
        if (isRestricted) {
            // Only the restricted path passes the flag on. The unrestricted path always calls
            // loadFavorites, even when isLazyLoad is false.
            hideContentAndVerify(isLazyLoad)
        } else {
            presenter().loadFavorites()
        }
    }

    override fun onError(errCode: String) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mEditLayout -> {
                // The adapter and icon follow the new mode, and focus moves to the grid so the
                // user can pick items right away.
                isEditMode = !isEditMode
                adapterLazy.setEditMode(isEditMode)
                if (isEditMode) {
                    updateEditIcon(if (v.hasFocus()) 1 else 2)
                } else {
                    updateEditIcon(if (v.hasFocus()) 1 else 0)
                }
                findViewCached(R.id.mGridView)?.requestFocus()
                // The whole grid is rebound so every item redraws for the new mode.
                adapterLazy.notifyDataSetChanged()
            }
            R.id.mDeleteLayout -> {
                val message = resources.getString(R.string.vod_delete_all_records)
                showDeleteConfirmDialog(message)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Back first leaves edit mode and consumes the key. Outside edit mode it is consumed
            // only if an exitCallback exists to run.
            KeyEvent.KEYCODE_BACK -> {
                if (isEditMode) {
                    isEditMode = false
                    updateEditIcon(0)
                    adapterLazy.setEditMode(isEditMode)
                    adapterLazy.notifyDataSetChanged()
                    true
                } else {
                    exitCallback()?.let { it(); true } ?: false
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Down is consumed only when an action button has focus and the empty text is
                // showing, so focus cannot drop into an empty grid.
                val hasFocus = findViewCached(R.id.mEditLayout)!!.hasFocus() || findViewCached(R.id.mDeleteLayout)!!.hasFocus()
                val noRecordsVisible = findViewCached(R.id.mTextNoRecords)?.visibility == View.VISIBLE
                // 无记录时拦截向下键，焦点留在按钮上
                hasFocus && noRecordsVisible
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // 编辑按钮聚焦时按左键交给退出回调
                if (findViewCached(R.id.mEditLayout)!!.hasFocus()) {
                    // Left from the edit button runs the exit callback and consumes the key; with
                    // no callback it returns false and the key passes on.
                    exitCallback()?.let { it(); true } ?: false
                } else false
            }
            else -> false
        }
    }
    
    override fun onFavoriteUpdated(favoriteList: FavoriteList?) {
        // A null item clears the whole adapter, matching the delete-all path, while a non-null
        // item removes just that entry.
        if (favoriteList == null) {
            adapterLazy.clear()
        } else {
            adapterLazy.remove(favoriteList)
        }
        // Once the list is empty, edit mode is switched off, the empty text is shown and the panel
        // is exited. Otherwise focus returns to the grid.
        if (adapterLazy.getData().size == 0) {
            updateEditIcon(0)
            isEditMode = false
            adapterLazy.setEditMode(isEditMode)
            findViewCached(R.id.mTextNoRecords)?.let { it.visibility = View.VISIBLE }
            exitCallback()?.invoke()
        } else {
            findViewCached(R.id.mGridView)?.requestFocus()
        }
        // The count is refreshed in both branches. For example, removing one of 3 items shows "2".
        findViewCached(R.id.mTotalText)?.let { (it as TextView).text = adapterLazy.getData().size.toString() }
    }
    
    override fun showLoading() {
        (findViewCached(R.id.mLoadingView) as? LoadingView)?.visibility = View.VISIBLE
        // The empty text is hidden while loading so it does not show at the same time as the
        // loading view.
        findViewCached(R.id.mTextNoRecords)?.let { it.visibility = View.GONE }
    }

    override fun hideLoading() {
        (findViewCached(R.id.mLoadingView) as? LoadingView)?.visibility = View.GONE
    }

    /**
     * 删除单个收藏
     */
    protected fun deleteFavorite(favoriteList: FavoriteList) {
        // When PanelMyList.removeFavorite returns true, the request is not sent. Otherwise a
        // one-element id list and the item itself go to the presenter.
        if (PanelMyList.removeFavorite(this, favoriteList)) return
        val ids = ArrayList<Int>().apply { add(favoriteList.id) }
        presenter().deleteFavorites(ids, favoriteList)
    }
    
    /**
     * 删除全部收藏
     */
    protected fun deleteAllFavorites() {
        // Ids are taken from every item currently in the adapter. The item argument is null, which
        // onFavoriteUpdated treats as clearing everything.
        if (PanelMyList.clearFavorites(this)) return
        val ids = ArrayList<Int>()
        for (fav in adapterLazy.getData()) {
            ids.add(fav.id)
        }
        presenter().deleteFavorites(ids, null)
    }
    
    /**
     * 打开收藏内容（非编辑模式）：专题进专题页，其余进详情页。
     */
    protected fun openFavorite(fav: FavoriteList) {
        // When PanelListLive.open returns true, it has handled the item and no route is built
        // here.
        if (PanelListLive.open(this, fav)) return
        // Items of the topic type open TopicActivity, with contentId passed as the column id.
        // Every other type falls through to VodDetailsActivity.
        if (AppConstants.topicType() == fav.type) {
            Router.build("http://module_vod/TopicActivity")
                .withString("extra_topic_column_id", fav.contentId)
                .withString("extra_topic_name", fav.name)
                .withString("extra_topic_alias", fav.alias)
                .withString("extra_play_entrance", "favorite_special")
                .withBoolean("extra_from_router", true)
                .withFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                .navigate(context)
            return
        }
        Router.build("http://module_vod/VodDetailsActivity")
            .withString("extra_content_id", fav.contentId)
            .withString("extra_play_type", "1")
            .withString("extra_type", fav.type)
            .withString("extra_umeng_event_key", UmengEvents.VodDetail.eventKey())
            .withString("extra_play_entrance", "favorite")
            .withBoolean("extra_ts", fav.contentType == "1")
            .withBoolean("extra_restrict", isRestricted)
            .withBoolean("extra_from_router", true)
            .withFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            .navigate(context)
    }

    override fun createPresenter(): FavoritePresenter {
        // The fragment is passed twice, which matches the two parameters FavoritePresenterImpl
        // takes here.
        return FavoritePresenterImpl(this, this)
    }

    // ==================== EventBus ====================

    @Subscribe
    fun handSubscribeUpdate(event: UpdateVodFavEvent) {
        // 收藏变更时刷新
        presenter().reloadFavorites()
    }

    companion object
}

/*
 * Shows a three-column grid of LivePhotoRealm rows read from a Realm that this activity opens,
 * filters the grid by name as the user types, and finishes once an item is picked.
 * initLivePhotoView builds the full list and wires the views. updateLivePhotoView rebuilds the
 * adapter for each search string and falls back to initLivePhotoView when the string is empty. A
 * pick posts a LivePhotoEvent carrying the item's res_id on the default EventBus. The Realm opened
 * in onCreate is closed in onDestroy.
 */
package com.vo.erdwsw.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.data.event.LivePhotoEvent
import com.vo.erdwsw.base.data.model.LivePhotoRealm
import com.vo.erdwsw.base.dialog.RequestInfoDialog
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.RateUsUtils
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.ToastUtil
import com.vo.erdwsw.base.utils.findAll
import com.vo.erdwsw.base.utils.querys
import com.vo.erdwsw.base.utils.show
import com.vo.erdwsw.home.adapter.BaseRecyclerAdapter
import com.vo.erdwsw.home.adapter.LivePhotoAdapter

import io.realm.Realm
import io.realm.RealmResults

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_live_photo.*

import org.greenrobot.eventbus.EventBus

/**
 * 动图界面
 */
class LivePhotoActivity : BaseActivity() {
    /**
     * Assigned in onCreate and closed in onDestroy; reading it before onCreate assigns it throws
     * IllegalStateException.
     */
    private var realm: Realm by Delegates.notNull()
    /**
     * Id of the current choice, used to pre-select it in every rebuilt adapter; a missing extra
     * becomes the text "null", which matches only a row whose res_id is that text.
     */
    private var resId: String = ""
    /**
     * Stops a second TextWatcher from being added when initLivePhotoView runs again; without it
     * each keystroke would call updateLivePhotoView once per stacked listener.
     */
    private var searchWatched = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_photo)
        realm = RealmUtil.instant()
        resId = intent.getStringExtra("resId").toString()
        initLivePhotoView()
    }

    /**
     * Rebuilds the full, unfiltered grid and resets the request prompt to hidden with its type-1
     * dialog; calling it again replaces the click listeners rather than adding more.
     */
    fun initLivePhotoView() {
        System.gc()
        rvlivePhoto.setHasFixedSize(true)
        rvlivePhoto.layoutManager = GridLayoutManager(this, 3)
        val itemAnimator = rvlivePhoto.itemAnimator as SimpleItemAnimator
        // Turns off change animations so selection updates redraw in place instead of
        // cross-fading.
        itemAnimator.supportsChangeAnimations = false
        val livePhotoRealmList = realm.findAll(clazz = LivePhotoRealm::class.java)
        // With no stored rows the method returns here, before the prompt, close button and search
        // listener are set up, so only the toast appears.
        if (livePhotoRealmList.isEmpty()) {
            ToastUtil.e(this, "Network Error")
            return
        }
        // Copies the live query results into a plain list so they can be sorted in memory.
        val data = mutableListOf<LivePhotoRealm>()
        data.addAll(livePhotoRealmList)

        if (data.size > 1) {
            // Highest order first; for orders 5, 9, 2 the grid shows 9, 5, 2.
            if (data.size > 1) data.sortByDescending { it.order }
        }
        val livePhotoAdapter = LivePhotoAdapter(data)
        livePhotoAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<LivePhotoRealm> {
            override fun onItemClick(adapter: BaseRecyclerAdapter<LivePhotoRealm>, itemView: View, position: Int) {
                val item = adapter.getItem(position)
                if (null != item) {
                    // Items whose zipfolder is "0" cannot be chosen: the adapter's
                    // setItemSelectedBack is called and the screen stays open; any other value
                    // publishes the choice and finishes.
                    if ("0" != item.zipfolder) {
                        livePhotoAdapter.setLastBeforeSelected(item)
                        EventBus.getDefault().post(LivePhotoEvent(item.res_id.toString()))
                        PageJumpUtil.jumpFinishToBottom(this@LivePhotoActivity)
                    } else {
                        livePhotoAdapter.setItemSelectedBack()
                    }
                }
            }
        })
        rvlivePhoto.adapter = livePhotoAdapter

        // Pre-selects the item matching resId; when no row matches, no selection is set.
        val selectedLivePhoto: LivePhotoRealm? = realm.show(clazz = LivePhotoRealm::class.java, condition = mapOf("res_id" to resId))
        if (null != selectedLivePhoto) {
            livePhotoAdapter.setItemSelected(selectedLivePhoto)
            livePhotoAdapter.setLastBeforeSelected(selectedLivePhoto)
        }

        livePhotoInfo.visibility = View.GONE
        livePhotoDes.visibility = View.GONE
        // Tapping the prompt opens RequestInfoDialog with type 1, and accepting starts the rate-us
        // flow; the button is unclickable for 2000 ms, so a second tap within two seconds opens no
        // second dialog.
        livePhotoInfo.setOnClickListener {
            livePhotoInfo.isClickable = false
            RequestInfoDialog(this@LivePhotoActivity, 1, false, object : RequestInfoDialog.OnBackListener {
                override fun reject() {
                }
                override fun accept() {
                    RateUsUtils.rateUs(this@LivePhotoActivity);

                }
            }).show()
            livePhotoInfo.postDelayed({
                livePhotoInfo.isClickable = true
            }, 2000)
        }

        livePhotoViewImgClose.setOnClickListener {
            livePhotoViewImgClose.isClickable = false
            // When the box already has text, clearing it also fires onTextChanged with "", which
            // rebuilds the full list; initLivePhotoView then runs again. The text watcher is
            // added only once.
            runOnUiThread {
                val text = livePhotoViewEditText.text
                // An empty box means the close button leaves the screen; otherwise it only clears
                // the search.
                if (text.isEmpty()) {
                    PageJumpUtil.jumpFinishToBottom(this@LivePhotoActivity)
                } else {
                    livePhotoViewEditText.text = Editable.Factory.getInstance().newEditable("")
                    initLivePhotoView()
                }
            }
            livePhotoViewImgClose.postDelayed({
                livePhotoViewImgClose.isClickable = true
            }, 2000)
        }

        if (!searchWatched) livePhotoViewEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke replaces the whole adapter with the items whose res_name
                // contains the text, ignoring case.
                updateLivePhotoView("$s")
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        searchWatched = true

    }

    /**
     * Rebuilds the grid from rows whose res_name matches resName; an empty string hands off to
     * initLivePhotoView, which also hides the prompt again.
     */
    private fun updateLivePhotoView(resName: String) {
        System.gc()
        if (resName.isEmpty()) {
            initLivePhotoView()
            return
        }

        val livePhotoRealmList: RealmResults<LivePhotoRealm> = realm.querys(clazz = LivePhotoRealm::class.java, condition = mapOf("res_name" to resName))
        val data = mutableListOf<LivePhotoRealm>()
        data.addAll(livePhotoRealmList)

        // Zero or one match shows the request prompt, so even a single hit offers "Request
        // Celebrity".
        if (data.size > 1) {

            livePhotoInfo.visibility = View.GONE
            livePhotoDes.visibility = View.GONE

            if (data.size > 1) data.sortByDescending { it.order }

        } else {
            // With zero or one match the request prompt appears, and tapping it opens
            // RequestInfoDialog with type 0 instead of 1, with the same 2000 ms lockout.
            livePhotoInfo.visibility = View.VISIBLE
            livePhotoDes.visibility = View.VISIBLE
            livePhotoInfo.setImageResource(R.mipmap.vo_moji_rc)
            livePhotoDes.text = "Request Celebrity"
            livePhotoInfo.setOnClickListener {
                livePhotoInfo.isClickable = false
                RequestInfoDialog(this@LivePhotoActivity, 0, false, object : RequestInfoDialog.OnBackListener {
                    override fun reject() {
                    }

                    override fun accept() {
                        RateUsUtils.rateUs(this@LivePhotoActivity);

                    }
                }).show()
                livePhotoInfo.postDelayed({
                    livePhotoInfo.isClickable = true
                }, 2000)
            }
        }

        // A new adapter for each query, with the same click rules and resId pre-selection as
        // initLivePhotoView.
        val livePhotoAdapter = LivePhotoAdapter(data)
        livePhotoAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<LivePhotoRealm> {
            override fun onItemClick(adapter: BaseRecyclerAdapter<LivePhotoRealm>, itemView: View, position: Int) {
                val item = adapter.getItem(position)
                if (null != item) {
                    if ("0" != item.zipfolder) {
                        livePhotoAdapter.setLastBeforeSelected(item)
                        EventBus.getDefault().post(LivePhotoEvent(item.res_id.toString()))
                        PageJumpUtil.jumpFinishToBottom(this@LivePhotoActivity)
                    } else {
                        livePhotoAdapter.setItemSelectedBack()
                    }
                }
            }
        })
        rvlivePhoto.adapter = livePhotoAdapter

        val selectedLivePhoto: LivePhotoRealm? = realm.show(clazz = LivePhotoRealm::class.java, condition = mapOf("res_id" to resId))
        if (null != selectedLivePhoto) {
            livePhotoAdapter.setItemSelected(selectedLivePhoto)
            livePhotoAdapter.setLastBeforeSelected(selectedLivePhoto)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm opened in onCreate; the managed LivePhotoRealm objects held by the
        // adapter can no longer be read after this.
        realm.close()
    }

    override fun onBackPressed() {
        // Back does not call the default handler and leaves through the same jumpFinishToBottom
        // path as a pick or close.
        PageJumpUtil.jumpFinishToBottom(this)
    }
}

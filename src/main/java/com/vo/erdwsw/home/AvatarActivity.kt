/*
 * Shows the avatar records stored in a local Realm database in a three-column grid, filters them
 * by the name the user types, and reports the chosen avatar's res_id through EventBus before
 * closing. initAvatarView builds the full list and adds the search watcher once. Each text change
 * goes to updateAvatarView, which queries by res_name, or falls back to initAvatarView when the
 * text is empty. Both paths build a new AnimojiAdapter with the same click rules, then preselect
 * either the first row or the record whose res_id came in the launching intent. The Realm instance
 * is opened in onCreate and closed in onDestroy, so every query must run between those two calls.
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
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.data.event.AvatarEvent
import com.vo.erdwsw.base.data.model.AvatarRealm
import com.vo.erdwsw.base.dialog.RequestInfoDialog
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.RateUsUtils
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.findAll
import com.vo.erdwsw.base.utils.querys
import com.vo.erdwsw.base.utils.show
import com.vo.erdwsw.home.adapter.AnimojiAdapter
import com.vo.erdwsw.home.adapter.BaseRecyclerAdapter

import io.realm.Realm

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_avatar.*

import org.greenrobot.eventbus.EventBus

class AvatarActivity : BaseActivity() {

    /**
     * Delegates.notNull throws if this is read before onCreate assigns it, so initAvatarView
     * cannot run any earlier.
     */
    private var realm by Delegates.notNull<Realm>()

    /**
     * Holds the "resId" intent extra, or an empty string when it is absent; empty means the first
     * row is preselected.
     */
    private var resId:String = ""
    /**
     * Set after the first initAvatarView call so later calls do not add another watcher, which
     * would send each keystroke to updateAvatarView more than once.
     */
    private var searchWatched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_avatar)
        realm = RealmUtil.instant()
        resId = intent.getStringExtra("resId") ?: ""
        initAvatarView()
    }

    /**
     * Each call builds a new adapter, so the current selection and any filter result are replaced
     * by the full list.
     */
    fun initAvatarView() {
        val cacheAvatarRealmList = realm.findAll(AvatarRealm::class.java)
        // With an empty cache the grid and info row are left untouched, but the listeners and the
        // watcher below are still attached.
        if (cacheAvatarRealmList.size > 0) {
            // The results are copied into an ArrayList so they can be sorted in place by order,
            // descending; orders 1, 5, 3 show as 5, 3, 1.
            var avatarRealmList: ArrayList<AvatarRealm> = ArrayList()
            avatarRealmList.addAll(cacheAvatarRealmList)
            if (avatarRealmList.size > 1) {
                avatarRealmList.sortByDescending { it.order }
            }
            rvAnimoji.setHasFixedSize(true)
            rvAnimoji.layoutManager = GridLayoutManager(this, 3)
            (rvAnimoji.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            val animojiAdapter = AnimojiAdapter(avatarRealmList)
            animojiAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AvatarRealm> {
                override fun onItemClick(
                    adapter: BaseRecyclerAdapter<AvatarRealm>,
                    view: View,
                    position: Int
                ) {
                    // A null item for the clicked position makes the click do nothing.
                    val itemEntity = adapter.getItem(position)
                    if (itemEntity != null) {
                        // Locked items (lock_type 4) open the subscription page for non-subscribers
                        if(SaveUtils.getData(this@AvatarActivity,"is_sub_vc") != "1"){
                            if(itemEntity.lock_type == 4){
                                animojiAdapter.setItemSelectedBack()
                                PageJumpUtil.jumpAccessAllActivityFromBottom(this@AvatarActivity)
                                return
                            }
                        }
                        // This check runs after the lock check, so a locked item goes to the
                        // subscription page even when its zipfolder is "0". Any other zipfolder
                        // "0" item reverts the selection, except the one res_name written here.
                        if( itemEntity.zipfolder == "0" && !itemEntity.res_name.equals("facemoji_obama_Animoji")){
                            animojiAdapter.setItemSelectedBack()
                            return
                        }
                        // The choice is reported only on this path: res_id is posted as a string
                        // and the activity then closes.
                        EventBus.getDefault().post(AvatarEvent(itemEntity.res_id.toString()))
                        PageJumpUtil.jumpFinishToBottom(this@AvatarActivity)
                    }
                }

            })
            rvAnimoji.adapter = animojiAdapter
            if(resId.isNullOrEmpty()){
                if (animojiAdapter.data.size > 0){
                    animojiAdapter.setItemSelected(0)
                    animojiAdapter.setLastBeforeSelected(animojiAdapter.getItem(0)!!)
                }
            }else{
                // The record found by res_id is passed itself, not an index, to the selection
                // calls; when nothing matches, no row is preselected.
                val first = realm.show(AvatarRealm::class.java,mapOf("res_id" to resId))
                if(first!=null){
                    animojiAdapter.setItemSelected(first)
                    animojiAdapter.setLastBeforeSelected(first)
                }
            }
            // The info row shows the lens icon and the request prompt only when the cache held at
            // least one record.
            mojiInfo.visibility = View.VISIBLE
            mojiInfoDes.visibility = View.VISIBLE
            mojiInfo.setImageResource(R.mipmap.vo_lens_icon_light)
            mojiInfoDes.text = "Tell us what items we should make for you!"
        }
        // Opens RequestInfoDialog with mode 1. Accept starts the rate-us flow and reject does
        // nothing. updateAvatarView may replace this listener.
        mojiInfo.setOnSingleClickListener(2000L) {
            RequestInfoDialog(this,1,false,object : RequestInfoDialog.OnBackListener{
                override fun accept() {
                    RateUsUtils.rateUs(this@AvatarActivity)
                }

                override fun reject() {

                }

            }).show()
        }
        // With no search text the close button closes the page. Otherwise it clears the text and
        // reloads the full list.
        mojiInputViewImgClose.setOnSingleClickListener(2000L) {
            runOnUiThread {
                if (mojiInputViewEditText.text.isEmpty()){
                    PageJumpUtil.jumpFinishToBottom(this@AvatarActivity)
                }else{
                    // Setting the text also fires the watcher, which for empty text calls
                    // initAvatarView too, so the list is rebuilt twice; the watcher is added once.
                    mojiInputViewEditText.text = Editable.Factory.getInstance().newEditable("")
                    initAvatarView()
                }
            }
        }
        if (!searchWatched) mojiInputViewEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // s is dereferenced with !!, so a null CharSequence from the watcher would throw.
                updateAvatarView(s!!.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        searchWatched = true
    }

    private fun updateAvatarView(etString:String) {
        System.gc();
        // An empty query rebuilds the full list. searchWatched is already true, so no second
        // watcher is added.
        if(etString.length == 0){
            initAvatarView()
            return
        }
        // Records are matched on res_name against the typed text; how a match is decided is left
        // to querys.
        val cacheAvatarRealmList = realm.querys(AvatarRealm::class.java,mapOf("res_name" to etString))
        var avatarRealmList: ArrayList<AvatarRealm> = ArrayList()
        avatarRealmList.addAll(cacheAvatarRealmList)
        // With two or more matches the info row is hidden. With zero or one, e.g. a single hit,
        // the Request Celebrity prompt stays visible.
        if (avatarRealmList.size > 1) {
            mojiInfo.visibility = View.GONE
            mojiInfoDes.visibility = View.GONE
            if (avatarRealmList.size > 1) {
                avatarRealmList.sortByDescending { it.order }
            }
        } else {
            mojiInfo.visibility = View.VISIBLE
            mojiInfoDes.visibility = View.VISIBLE
            mojiInfo.setImageResource(R.mipmap.vo_moji_rc)
            mojiInfoDes.text = "Request Celebrity"
            // Replaces the mojiInfo click listener with a mode 0 dialog; the listener keeps this
            // mode until initAvatarView sets mode 1 again.
            mojiInfo.setOnSingleClickListener(2000L) {
                RequestInfoDialog(this,0,false,object : RequestInfoDialog.OnBackListener{
                    override fun accept() {
                        RateUsUtils.rateUs(this@AvatarActivity)
                    }

                    override fun reject() {

                    }
                }).show()
            }
        }
        // This adapter keeps the same lock, zipfolder and posting rules as the one in
        // initAvatarView.
        val animojiAdapter = AnimojiAdapter(avatarRealmList)
        animojiAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AvatarRealm> {
            override fun onItemClick(
                adapter: BaseRecyclerAdapter<AvatarRealm>,
                view: View,
                position: Int
            ) {
                val itemEntity = adapter.getItem(position)
                if (itemEntity != null) {
                    // Locked items (lock_type 4) open the subscription page for non-subscribers
                    if(SaveUtils.getData(this@AvatarActivity,"is_sub_vc") != "1"){
                        if(itemEntity.lock_type == 4){
                            animojiAdapter.setItemSelectedBack()
                            PageJumpUtil.jumpAccessAllActivityFromBottom(this@AvatarActivity)
                            return
                        }
                    }
                    if( itemEntity.zipfolder == "0" && !itemEntity.res_name.equals("facemoji_obama_Animoji")){
                        animojiAdapter.setItemSelectedBack()
                        return
                    }
                    EventBus.getDefault().post(AvatarEvent(itemEntity.res_id.toString()))
                    PageJumpUtil.jumpFinishToBottom(this@AvatarActivity)
            }
        }
        })
        rvAnimoji.adapter = animojiAdapter
        // The preselection works the same way as in initAvatarView, but it now applies to the
        // filtered adapter.
        if(resId.isNullOrEmpty()){
            if (animojiAdapter.data.size > 0){
                animojiAdapter.setItemSelected(0)
                animojiAdapter.setLastBeforeSelected(animojiAdapter.getItem(0)!!)
            }
        }else{
            val first = realm.show(AvatarRealm::class.java,mapOf("res_id" to resId))
            if(first!=null){
                animojiAdapter.setItemSelected(first)
                animojiAdapter.setLastBeforeSelected(first)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Realm is closed after super.onDestroy, so nothing may query it once the activity is
        // destroyed.
        realm.close()
    }

    override fun onBackPressed() {
        // Back uses the same bottom-finish transition as the close button and does not call super,
        // so no avatar is posted.
        PageJumpUtil.jumpFinishToBottom(this@AvatarActivity)
    }
}

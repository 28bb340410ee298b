/*
 * Binds each live photo to a row of the animoji layout, reusing its image, badge and background
 * ids: a PNG thumbnail, a VIP badge for lock type 4 unless "is_sub_vc" is "1", and a highlight
 * when selected.
 */
package com.vo.erdwsw.home.adapter

import android.view.View
import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.data.model.LivePhotoRealm

class LivePhotoAdapter(data: MutableList<LivePhotoRealm>) :
    BaseRecyclerAdapter<LivePhotoRealm>(data, R.layout.layout_animoji_recycler) {
    override fun bindViewHolder(viewHolder: BaseViewHolder, item: LivePhotoRealm) {
        // Folder, name and ".png" are joined with no separator.
        viewHolder.setImageResource(R.id.iv_anim_item, item.zipfolder + item.res_name + ".png")
        val data =
            SaveUtils.getData(viewHolder.getItemView().context, "is_sub_vc")
        if (data == "1") {
            viewHolder.setVipVisivity(R.id.iv_anim_vip, View.GONE)
        } else {
            if (item.lock_type == null || item.lock_type != 4) {
                viewHolder.setVipVisivity(R.id.iv_anim_vip, View.GONE)
            } else {
                viewHolder.setVipVisivity(R.id.iv_anim_vip, View.VISIBLE)
            }
        }
    }

    override fun handleSelectedState(viewHolder: BaseViewHolder, data: LivePhotoRealm?, selected: Boolean) {
        // Uses the background selection drawable, not the animoji one.
        viewHolder.setBackground(R.id.iv_anim_bg, if (selected) R.drawable.bg_select else 0)
    }

}

/*
 * Binds each background item to a list row with its PNG thumbnail, a VIP badge for lock type 4
 * unless the saved "is_sub_vc" flag is "1", and a highlight when selected.
 */
package com.vo.erdwsw.home.adapter

import android.view.View
import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.data.model.AnimojiBgRealm

class BgAdapter(data: MutableList<AnimojiBgRealm>) :
    BaseRecyclerAdapter<AnimojiBgRealm>(data, R.layout.layout_bg_recycler) {
    override fun bindViewHolder(viewHolder: BaseViewHolder, item: AnimojiBgRealm) {
        // The path is folder, name and ".png" joined with no separator.
        viewHolder.setImageResource(R.id.iv_bg_item, item.zipfolder + item.res_name + ".png")
        val data =
            SaveUtils.getData(viewHolder.getItemView().context, "is_sub_vc")
        if (data == "1") {
            viewHolder.setVipVisivity(R.id.iv_bg_vip, View.GONE)
        } else {
            if (item.lock_type == null || item.lock_type != 4) {
                viewHolder.setVipVisivity(R.id.iv_bg_vip, View.GONE)
            } else {
                viewHolder.setVipVisivity(R.id.iv_bg_vip, View.VISIBLE)
            }
        }
    }

    override fun handleSelectedState(viewHolder: BaseViewHolder, data: AnimojiBgRealm?, selected: Boolean) {
        // Unselected rows pass 0 instead of a drawable.
        viewHolder.setBackground(R.id.iv_bg_bg, if (selected) R.drawable.bg_select else 0)
    }


}

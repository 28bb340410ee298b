/*
 * Binds each avatar to a list row: a thumbnail, a VIP badge for locked items unless the saved
 * "is_sub_vc" flag is "1", and a highlight background on the selected row.
 */
package com.vo.erdwsw.home.adapter

import android.view.View
import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.data.model.AvatarRealm

class AnimojiAdapter(data: MutableList<AvatarRealm>) :
    BaseRecyclerAdapter<AvatarRealm>(data, R.layout.layout_animoji_recycler) {
    override fun bindViewHolder(viewHolder: BaseViewHolder, item: AvatarRealm) {
        // Only this name uses a bundled mipmap; all others load a PNG by path.
        if (item.res_name.equals("facemoji_obama_Animoji")) {
            viewHolder.setImageResource(R.id.iv_anim_item, R.mipmap.facemoji_obama_animoji)
        } else {
            // The parts are joined with no separator, so "dir/" plus "cat" gives "dir/cat.png".
            viewHolder.setImageResource(R.id.iv_anim_item, item.zipfolder + item.res_name + ".png")
        }
        val data =
            SaveUtils.getData(viewHolder.getItemView().context, "is_sub_vc")
        // Read on every bind; any other value falls through to the lock check.
        if (data == "1") {
            viewHolder.setVipVisivity(R.id.iv_anim_vip, View.GONE)
        } else {
            // only lock type 4 marks a VIP item
            if (item.lock_type == null || item.lock_type != 4) {
                viewHolder.setVipVisivity(R.id.iv_anim_vip, View.GONE)
            } else {
                viewHolder.setVipVisivity(R.id.iv_anim_vip, View.VISIBLE)
            }
        }
    }

    override fun handleSelectedState(viewHolder: BaseViewHolder, data: AvatarRealm?, selected: Boolean) {
        viewHolder.setBackground(R.id.iv_anim_bg, if (selected) R.drawable.animoji_select else 0)
    }

}

/*
 * Binds each cartoon filter to a list row with its icon and name, badges VIP filters unless the
 * saved "is_sub_vc" flag is "1", and highlights the selected row.
 */
package com.vo.erdwsw.home.adapter

import android.view.View
import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.home.entity.CartoonFilter

class FilterAdapter(data: List<CartoonFilter>) :
    BaseRecyclerAdapter<CartoonFilter>(data, R.layout.layout_effect_recycler) {
    override fun bindViewHolder(viewHolder: BaseViewHolder, item: CartoonFilter) {
        // The icon is a resource id, unlike the path-based images of the other adapters.
        viewHolder.setImageResource(R.id.effect_recycler_img, item.iconId)
        viewHolder.setName(R.id.effect_recycler_tx, item.name)
        val data =
            SaveUtils.getData(viewHolder.getItemView().context, "is_sub_vc")
        if (data == "1") {
            viewHolder.setVipVisivity(R.id.effect_recycler_vip, View.GONE)
        } else {
            // every filter except "Normal" and "Cartoon" is VIP-only
            if (item.name != "Normal" && item.name != "Cartoon") {
                viewHolder.setVipVisivity(R.id.effect_recycler_vip, View.VISIBLE)
            } else {
                viewHolder.setVipVisivity(R.id.effect_recycler_vip, View.GONE)
            }
        }
    }

    override fun handleSelectedState(viewHolder: BaseViewHolder, data: CartoonFilter?, selected: Boolean) {
        // Unselected rows get 0.
        viewHolder.setBackground(R.id.effect_recycler_bg, if (selected) R.drawable.effect_select else 0)
    }

}

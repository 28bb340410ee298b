/*
 * Feeds a RecyclerView an endless run of images that repeats the given list of resource ids.
 * onCreateViewHolder inflates one item layout per holder, and ViewHolder looks up its ImageView
 * once. onBindViewHolder maps any position onto the list and lets Glide load that resource into
 * the holder's image. A click listener can be stored through setOnItemClickLitener.
 */
package com.vo.erdwsw.splash.adatper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.vo.erdwsw.R

class RecycleViewAdapter(
        context: Context,
        list: List<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mData = list
    private var mContext = context
    private var mOnItemClickLitener: OnItemClickLitener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Wraps the position around the list: with 3 ids, position 7 gives 7 % 3 = 1. The list
        // must not be empty, since % 0 throws ArithmeticException.
        val path: Int = mData[position % mData.size]
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        Glide.with(mContext).load(path).into((holder as ViewHolder).imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view to itself.
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.splash_access_recycleview_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickLitener(mOnItemClickLitener: OnItemClickLitener?) {
        this.mOnItemClickLitener = mOnItemClickLitener
    }

    // Practically endless list; positions wrap around mData in onBindViewHolder
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView

        init {
            imageView = itemView.findViewById(R.id.iv_image)
        }
    }

    interface OnItemClickLitener {
        fun onItemClick(view: View, position: Int)
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }


}

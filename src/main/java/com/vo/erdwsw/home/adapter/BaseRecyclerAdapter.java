package com.vo.erdwsw.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * A single-choice list over data, each item inflated from layoutId. A tap highlights the item
 * and is reported to the OnItemClickListener. The highlight of the choice last confirmed with
 * setLastBeforeSelected can be restored with setItemSelectedBack, for a tap the screen refuses.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

    /**
     * The list is held as passed, so changes made to it outside this adapter need a notify call.
     */
    private final List<T> mData;
    private final int mLayoutId;
    private OnItemClickListener<T> mOnItemClickListener;
    /**
     * NO_POSITION means nothing is highlighted. Any other value was a valid index when it was set.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    /**
     * This is matched with indexOf, so an equal item in a changed list is found again.
     */
    private T mLastBeforeSelected;

    public BaseRecyclerAdapter(List<T> data, int layoutId) {
        mData = data;
        mLayoutId = layoutId;
    }

    /**
     * Fills the item's views.
     */
    protected abstract void bindViewHolder(BaseViewHolder viewHolder, T item);

    /**
     * Shows whether the item is the highlighted one.
     */
    protected abstract void handleSelectedState(BaseViewHolder viewHolder, T data, boolean selected);

    public List<T> getData() {
        return mData;
    }

    /**
     * The item at position, or null outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Highlights the item at position; a position outside the list clears the highlight.
     */
    public void setItemSelected(int position) {
        int old = mSelectedPosition;
        mSelectedPosition = position >= 0 && position < mData.size() ? position : RecyclerView.NO_POSITION;
        // When the old and new rows are the same, that row is notified once, here.
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
        if (mSelectedPosition != RecyclerView.NO_POSITION && mSelectedPosition != old) {
            notifyItemChanged(mSelectedPosition);
        }
    }

    /**
     * Highlights the list's entry equal to item, if there is one.
     */
    public void setItemSelected(T item) {
        int position = mData.indexOf(item);
        if (position >= 0) {
            setItemSelected(position);
        }
    }

    /**
     * Remembers item as the confirmed choice that setItemSelectedBack returns to.
     */
    public void setLastBeforeSelected(T item) {
        mLastBeforeSelected = item;
    }

    /**
     * Moves the highlight back to the confirmed choice, or clears it when there is none in the
     * list.
     */
    public void setItemSelectedBack() {
        // indexOf gives -1 when the item is gone, and setItemSelected turns that into no
        // highlight.
        setItemSelected(mLastBeforeSelected == null ? RecyclerView.NO_POSITION : mData.indexOf(mLastBeforeSelected));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(itemView);
        itemView.setOnClickListener(view -> {
            // The position is read at tap time because holders are recycled. Taps on an item being
            // removed or awaiting layout get NO_POSITION and are dropped.
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The highlight moves before the listener runs, so a listener refusing the tap must
            // call setItemSelectedBack afterwards.
            setItemSelected(position);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this, view, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        T item = mData.get(position);
        bindViewHolder(holder, item);
        // The highlight is decided at bind time, which is why setItemSelected only notifies rows.
        handleSelectedState(holder, item, position == mSelectedPosition);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseRecyclerAdapter<T> adapter, View view, int position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public View getItemView() {
            return itemView;
        }

        public void setImageResource(int viewId, int resId) {
            ImageView imageView = itemView.findViewById(viewId);
            imageView.setImageResource(resId);
        }

        /**
         * Loads an image file, e.g. an item's zipfolder + res_name + ".png".
         */
        public void setImageResource(int viewId, String path) {
            ImageView imageView = itemView.findViewById(viewId);
            // Glide ties the load to this ImageView, so a recycled view's earlier load is
            // replaced.
            Glide.with(imageView).load(path).into(imageView);
        }

        public void setName(int viewId, String name) {
            TextView textView = itemView.findViewById(viewId);
            textView.setText(name);
        }

        public void setVipVisivity(int viewId, int visibility) {
            itemView.findViewById(viewId).setVisibility(visibility);
        }

        /**
         * Sets the view's background resource; 0 removes it.
         */
        public void setBackground(int viewId, int resId) {
            itemView.findViewById(viewId).setBackgroundResource(resId);
        }
    }
}

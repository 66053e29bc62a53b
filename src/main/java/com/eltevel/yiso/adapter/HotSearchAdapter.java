/*
 * Binds hot search items to buttons labeled with each item's value and reports taps as query
 * strings. Each bind attaches a new AdapterClickListener of kind 0 carrying the item. On click,
 * that listener calls dispatchHotSearchClick, which runs the private handler. The handler passes
 * the item's value to the registered listener, or does nothing if none is set.
 */
package com.eltevel.yiso.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.yiso.R;
import com.eltevel.yiso.model.HotSearchResponse;

import java.util.List;

/**
 * 热门搜索列表适配器。
 */
public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.ViewHolder> {
    
    private static final String TAG = "HotSearchAdapter";
    private List<HotSearchResponse.HotSearchItem> hotSearchItems;
    private OnHotSearchClickListener onHotSearchClickListener;
    
    public interface OnHotSearchClickListener {
        void onHotSearchClick(String query);
    }
    
    /**
     * 视图持有者，用于缓存按钮实例，避免重复查找视图。
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button hotSearchButton;
        
        public ViewHolder(View itemView) {
            super(itemView);
            hotSearchButton = itemView.findViewById(R.id.hotSearchButton);
        }
    }
    
    public HotSearchAdapter(List<HotSearchResponse.HotSearchItem> hotSearchItems) {
        // Kept by reference, and its size drives getItemCount.
        this.hotSearchItems = hotSearchItems;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hot_search, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every bind logs the item's value, and getItemCount logs on each call. Both can run many
        // times while scrolling.
        Log.d(TAG, "onBindViewHolder: position=" + position + ", item=" + hotSearchItems.get(position).getValue());
        final HotSearchResponse.HotSearchItem item = hotSearchItems.get(position);
        holder.hotSearchButton.setText(item.getValue());
        
        // 设置点击事件
        holder.hotSearchButton.setOnClickListener(new AdapterClickListener(this, item, 0));
    }
    
    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + hotSearchItems.size());
        return hotSearchItems.size();
    }
    
    /**
     * 设置热门搜索点击监听器
     */
    public void setOnHotSearchClickListener(OnHotSearchClickListener listener) {
        // Safe to call after rows are bound, because the handler reads this field at click time,
        // not at bind time.
        this.onHotSearchClickListener = listener;
    }
    
    private void handleHotSearchClick(HotSearchResponse.HotSearchItem item, View v) {
        // With no listener set, the tap is dropped.
        if (onHotSearchClickListener != null) {
            onHotSearchClickListener.onHotSearchClick(item.getValue());
        }
    }

    /**
     * 供列表点击分发器调用的点击处理入口。
     */
    public static void dispatchHotSearchClick(HotSearchAdapter adapter, HotSearchResponse.HotSearchItem item, View v) {
        // Static so that AdapterClickListener can reach the private handler. A null adapter
        // throws NullPointerException here.
        adapter.handleHotSearchClick(item, v);
    }
}

/*
 * Shows a row of filter buttons with exactly one highlighted. Each bound button shows its item's
 * name. A click first reports the item's from value to the registered OnFilterClickListener, then
 * moves the selection. Moving the selection refreshes the old and new rows, so their selected
 * state and text color are redrawn on rebind.
 */
package com.eltevel.yiso.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.yiso.R;

import java.util.List;

/**
 * 筛选按钮列表适配器。
 */
public class FilterButtonAdapter extends RecyclerView.Adapter<FilterButtonAdapter.ViewHolder> {
    
    private List<FilterItem> filterItems;
    private OnFilterClickListener onFilterClickListener;
    /**
     * Starts at 0, so the first filter shows as selected before any click.
     */
    private int selectedPosition = 0;
    
    public static class FilterItem {
        private String name;
        /**
         * The value handed to the listener on click, while name is only displayed.
         */
        private String from;
        
        public FilterItem(String name, String from) {
            this.name = name;
            this.from = from;
        }
        
        public String getName() {
            return name;
        }
        
        public String getFrom() {
            return from;
        }
    }
    
    public interface OnFilterClickListener {
        void onFilterClick(String from);
    }
    
    /**
     * 视图持有者，用于缓存按钮实例，避免重复查找视图。
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button filterButton;
        
        public ViewHolder(View itemView) {
            super(itemView);
            filterButton = itemView.findViewById(R.id.filterButton);
        }
    }
    
    public FilterButtonAdapter(List<FilterItem> filterItems) {
        // The list is kept by reference, and getItemCount reads its size on each call.
        this.filterItems = filterItems;
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_button, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FilterItem item = filterItems.get(position);
        holder.filterButton.setText(item.getName());
        // The selected state and the white-or-black text color both come from comparing position
        // with selectedPosition. A rebind after setSelectedPosition therefore updates them
        // together.
        holder.filterButton.setSelected(position == selectedPosition);
        
        if (position == selectedPosition) {
            holder.filterButton.setTextColor(Color.WHITE); // 白色字体
        } else {
            holder.filterButton.setTextColor(Color.BLACK); // 黑色字体
        }
        
        // The lambda captures the position at bind time. The listener hears of the click first,
        // and only then does the highlight move.
        holder.filterButton.setOnClickListener(v -> {
            if (onFilterClickListener != null) {
                onFilterClickListener.onFilterClick(item.getFrom());
            }
            setSelectedPosition(position);
        });
    }
    
    @Override
    public int getItemCount() {
        return filterItems.size();
    }
    
    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int position) {
        // Example: with selection at 0, clicking position 3 notifies rows 0 and 3, so row 0 turns
        // black and row 3 white. Clicking the already selected row notifies that same row twice.
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }
    
    /**
     * 设置筛选点击监听器
     */
    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.onFilterClickListener = listener;
    }
}

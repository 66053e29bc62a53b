/*
 * Lists search results and, while loading, adds one loading row after the last result.
 * getItemCount adds 1 when isLoading is set, and getItemViewType gives position searchItems.size()
 * the loading type. setLoading inserts or removes that trailing row. Result rows show an
 * HTML-formatted name, a source logo and display name, and optional sharer and time lines. A tap
 * travels through AdapterClickListener kind 2 back to the registered OnItemClickListener.
 */
package com.eltevel.yiso.adapter;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.yiso.R;
import com.eltevel.yiso.model.SearchResponse;

import java.util.List;

/**
 * 搜索结果列表适配器。
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * View type for an ordinary result row, returned for every position before searchItems.size().
     */
    private static final int TYPE_SEARCH_ITEM = 0;
    /**
     * View type for the single trailing loading row.
     */
    private static final int TYPE_LOADING = 1;
    
    private List<SearchResponse.SearchItem> searchItems;
    private OnItemClickListener onItemClickListener;
    /**
     * When true, the list has one more row than searchItems. It changes only through setLoading,
     * which also tells RecyclerView about the added or removed row.
     */
    private boolean isLoading = false;
    
    public interface OnItemClickListener {
        void onItemClick(SearchResponse.SearchItem item);
    }
    
    public SearchResultAdapter(List<SearchResponse.SearchItem> searchItems) {
        this.searchItems = searchItems;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Example: with 20 results and loading on, positions 0 to 19 are results and 20 is the
        // loading row. The test uses position alone, so it depends on getItemCount exposing index
        // 20 only while loading.
        if (position == searchItems.size()) {
            return TYPE_LOADING;
        }
        return TYPE_SEARCH_ITEM;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_result, parent, false);
            return new SearchItemViewHolder(view);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so only result holders are filled.
        if (holder instanceof SearchItemViewHolder) {
            SearchItemViewHolder itemHolder = (SearchItemViewHolder) holder;
            final SearchResponse.SearchItem item = searchItems.get(position);
            
            // 设置名称 - 支持HTML标签
            String itemName = item.getName();
            // A null name gets a fixed placeholder and is never passed to fromHtml.
            if (itemName != null) {
                // 使用Html.fromHtml解析HTML标签，支持<font color="red">高亮文本</font>等标签
                Spanned spannedText = Html.fromHtml(itemName, Html.FROM_HTML_MODE_LEGACY);
                itemHolder.itemName.setText(spannedText);
            } else {
                itemHolder.itemName.setText("未知文件");
            }
            
            // 设置来源Logo
            String from = item.getFrom();
            // 0 means no known logo. The image is then hidden, so a recycled holder does not keep
            // an earlier row's logo.
            int logoResId = getLogoResourceId(from);
            if (logoResId != 0) {
                itemHolder.itemLogo.setImageResource(logoResId);
                itemHolder.itemLogo.setVisibility(View.VISIBLE);
            } else {
                itemHolder.itemLogo.setVisibility(View.GONE);
            }
            
            // 设置来源 - 显示中文名称
            if (from != null && !from.isEmpty()) {
                String displayName = getFromDisplayName(from);
                itemHolder.itemFrom.setText(displayName);
                itemHolder.itemFrom.setVisibility(View.VISIBLE);
            } else {
                itemHolder.itemFrom.setVisibility(View.GONE);
            }
            
            // 设置分享者 - 带标识
            String creatorName = item.getCreatorName();
            // Each optional line is hidden when null or empty, so recycled holders never show
            // another row's sharer or time.
            if (creatorName != null && !creatorName.isEmpty()) {
                itemHolder.itemCreator.setText("分享者: " + creatorName);
                itemHolder.itemCreator.setVisibility(View.VISIBLE);
            } else {
                itemHolder.itemCreator.setVisibility(View.GONE);
            }
            
            // 设置分享时间 - 带标识
            String gmtShare = item.getGmtShare();
            if (gmtShare != null && !gmtShare.isEmpty()) {
                itemHolder.itemTime.setText("分享时间: " + gmtShare);
                itemHolder.itemTime.setVisibility(View.VISIBLE);
            } else {
                itemHolder.itemTime.setVisibility(View.GONE);
            }
            
            // A new listener is made on each bind with the current item, so a recycled row clicks
            // through to the item it now shows.
            itemHolder.itemView.setOnClickListener(new AdapterClickListener(this, item, 2));
        }
    }
    
    /**
     * 显示加载状态
     */
    public void setLoading(boolean loading) {
        // Notifies only on a real change, so calling twice with the same value inserts or removes
        // nothing extra. Removal uses the current searchItems.size(), which points at the loading
        // row only if the list size is unchanged since the insert.
        if (this.isLoading != loading) {
            this.isLoading = loading;
            if (loading) {
                notifyItemInserted(searchItems.size());
            } else {
                notifyItemRemoved(searchItems.size());
            }
        }
    }
    
    /**
     * 设置条目点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 供列表点击分发器调用的点击处理入口。
     */
    public static void dispatchResultClick(SearchResultAdapter adapter, SearchResponse.SearchItem item, View v) {
        // Static so AdapterClickListener can reach the private handler. A null adapter throws
        // NullPointerException here.
        adapter.handleResultClick(item, v);
    }
    
    @Override
    public int getItemCount() {
        // Example: 10 results give 11 rows while loading and 10 otherwise.
        return searchItems.size() + (isLoading ? 1 : 0);
    }
    
    private void handleResultClick(SearchResponse.SearchItem item, View v) {
        // Read at click time, so the listener can be set after rows are bound. Without one, the
        // tap is ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(item);
        }
    }
    
    /**
     * 普通列表项视图持有者。
     */
    public static class SearchItemViewHolder extends RecyclerView.ViewHolder {
        ImageView itemLogo;  // 来源Logo
        TextView itemName;   // 资源名称
        TextView itemFrom;   // 来源名称
        TextView itemCreator;  // 分享者
        TextView itemTime;  // 分享时间
        
        public SearchItemViewHolder(View itemView) {
            super(itemView);
            itemLogo = itemView.findViewById(R.id.itemLogo);
            itemName = itemView.findViewById(R.id.itemName);
            itemFrom = itemView.findViewById(R.id.itemFrom);
            itemCreator = itemView.findViewById(R.id.itemCreator);
            itemTime = itemView.findViewById(R.id.itemTime);
        }
    }
    
    /**
     * 加载中视图持有者。
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    /**
     * 根据来源ID返回对应的Logo资源ID。
     */
    private int getLogoResourceId(String from) {
        // A return of 0 tells onBindViewHolder to hide the logo view.
        if (from == null || from.isEmpty()) {
            return 0;
        }
        
        // The source is lowercased before matching, so "Baidu" and "baidu" pick the same logo. Any
        // unmatched source falls through to 0.
        switch (from.toLowerCase()) {
            case "baidu":
                return R.drawable.icon_baidu;
            case "ali":
                return R.drawable.icon_ali;
            case "quark":
                return R.drawable.icon_quark;
            case "xunlei":
                return R.drawable.icon_xunlei;
            default:
                return 0;
        }
    }
    
    /**
     * 获取来源的中文显示名称。
     */
    private String getFromDisplayName(String from) {
        if (from == null || from.isEmpty()) {
            return "未知";
        }
        
        // Matching is lowercased, as for logos. An unmatched source returns the raw from string
        // unchanged. The null-or-empty branch above is never reached from onBindViewHolder, which
        // checks for empty before calling.
        switch (from.toLowerCase()) {
            case "baidu":
                return "百度";
            case "ali":
                return "阿里";
            case "quark":
                return "夸克";
            case "xunlei":
                return "迅雷";
            default:
                return from;
        }
    }
}

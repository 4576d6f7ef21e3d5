/*
 * Wraps a RecyclerView in a FrameLayout and sets it up in builder style. The two setters only
 * store the layout manager and adapter and return this, and build() hands both to the inner list,
 * so build() must run after the setters for either to take effect. getItems and
 * notifyDataSetChanged forward to the stored adapter, so setAdapter must have been called before
 * them.
 */
package vn.cyretro.task.gso.customview.recyclerviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView dựng theo kiểu builder: setLayoutManager(..).setAdapter(..).build()
 * @param <T> kiểu dữ liệu của một dòng
 * @param <VH> kiểu ViewHolder
 * */
public class ExtRecyclerView<T, VH extends ExtRecyclerViewHolder> extends FrameLayout {

    private final RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private ExtRecyclerViewAdapter<T, VH> adapter;

    public ExtRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        // The inner list is added as a child that fills this layout in both directions.
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ExtRecyclerView<T, VH> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public ExtRecyclerView<T, VH> setAdapter(ExtRecyclerViewAdapter<T, VH> adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Gắn layout manager và adapter vào danh sách
     * */
    public void build() {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public ExtRecyclerViewAdapter<T, VH> getAdapter() {
        return adapter;
    }

    public ArrayList<T> getItems() {
        return adapter.getItems();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
}

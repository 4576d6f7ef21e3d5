/*
 * Generic RecyclerView adapter that keeps a nullable ArrayList of rows and inflates every row from
 * the single layout given by getLayoutContentId. A null list counts as empty: getItemCount returns
 * 0, getItem returns null, and addItem creates the list on first use. Subclasses build the holder
 * from the inflated view and bind each row. The add, remove and change helpers find rows with
 * indexOf, so they act on the first element equal to the argument.
 */
package vn.cyretro.task.gso.customview.recyclerviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Adapter chung: giữ danh sách dữ liệu, tạo view từ getLayoutContentId
 * @param <T> kiểu dữ liệu của một dòng
 * @param <VH> kiểu ViewHolder
 * */
public abstract class ExtRecyclerViewAdapter<T, VH extends ExtRecyclerViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context context;

    protected final LayoutInflater layoutInflater;

    protected ArrayList<T> items;

    public ExtRecyclerViewAdapter(Context context) {
        this(context, null);
    }

    public ExtRecyclerViewAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.items = items;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Thay danh sách dữ liệu
     * */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // A null list or a position out of range gives null instead of throwing, so
        // onBindContentViewHolder can receive null data.
        if (items == null || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    /**
     * Thêm một dòng vào cuối danh sách
     * */
    public void addItem(T item) {
        if (items == null) items = new ArrayList<>();
        items.add(item);
        // The new row is last, so after adding to a 2-item list position 2 is announced as
        // inserted.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Xóa một dòng khỏi danh sách
     * */
    public void removeItem(T item) {
        // An item not in the list, or a null list, gives -1, and then nothing is removed or
        // notified.
        int index = items == null ? -1 : items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Vẽ lại dòng của item
     * */
    public void notifyItemChanged(T item) {
        int index = items == null ? -1 : items.indexOf(item);
        if (index >= 0) notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the parent only supplies layout params and RecyclerView
        // attaches the view itself.
        return onCreateContentViewHolder(layoutInflater.inflate(getLayoutContentId(), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindContentViewHolder(holder, getItem(position), position);
    }

    /**
     * layout của một dòng
     * */
    @LayoutRes
    public abstract int getLayoutContentId();

    public abstract VH onCreateContentViewHolder(View view, int viewType);

    public abstract void onBindContentViewHolder(VH holder, T data, int position);
}

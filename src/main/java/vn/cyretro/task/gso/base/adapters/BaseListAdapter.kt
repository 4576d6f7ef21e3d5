package vn.cyretro.task.gso.base.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<V, K: RecyclerView.ViewHolder>(context: Context): RecyclerView.Adapter<K>(),
    Filterable {
    var mInflater: LayoutInflater
    var mData: MutableList<V> = ArrayList()
    var context: Context

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Get item of adapter
     *
     * @param position position of item
     * @return item of adapter
     */
    fun getItem(position: Int): V {
        return mData[position]
    }

    /**
     * Get data of adapter
     *
     * @return data of adapter
     */
    fun getData(): List<V>? {
        return mData
    }

    abstract override fun onBindViewHolder(holder: K, position: Int)

    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K

    fun getPosition(data: List<V>, entity: V): Int {
        val n = data.size
        for (i in 0 until n) {
            if (entity == data[i]) return i
        }
        return -1
    }

    /**
     * Set data của adapter
     *
     * @param data new data
     */
    fun setData(data: List<V>?) {
        for (i in mData.indices.reversed()) {
            val item: V = mData[i]
            if (getPosition(data!!, item) < 0) {
                delete(i)
            }
        }
        for (i in data!!.indices) {
            val item: V = data[i]
            val position = getPosition(mData, item)
            if (position < 0) {
                add(i, item)
            } else if (position != i) {
                moveEntity(position, i)
            }
        }
    }

    /**
     * Remove item on adapter
     *
     * @param index index of item
     */
    fun delete(index: Int) {
        if (!mData.isEmpty()) {
            mData.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * Add a position in adapter
     *
     * @param index  index position
     * @param entity new data
     */
    fun add(index: Int, entity: V) {
        mData.add(index, entity)
        notifyItemInserted(index)
    }


    /**
     * Add data on adapter
     *
     * @param position index position
     * @param data     new data
     */
    fun addAll(position: Int, data: List<V>) {
        mData.addAll(position, data)
    }

    /**
     * Add data on adapter
     *
     * @param data new data
     */
    fun addAll(data: List<V>) {
        mData.addAll(data)
    }

    /**
     * Xóa dữ liệu
     */
    fun clear() {
        mData.clear()
    }

    /**
     * Add data on adapter
     *
     * @param entity new data
     */
    fun add(entity: V) {
        mData.add(entity)
    }


    private fun move(data: MutableList<V>, from: Int, to: Int) {
        val entity: V = data.removeAt(from)
        data.add(to, entity)
    }

    fun moveEntity(fromPosition: Int, toPosition: Int) {
        move(mData, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun setNewDataList(items: List<V>?) {
        if (items != null) {
            mData.addAll(items)
        }
        notifyDataSetChanged()
    }

    fun setNewData(items: List<V>?) {
        mData.clear()
        mData.addAll(items ?: listOf())
        notifyDataSetChanged()
    }

    val itemCountAdapter: Int
        get() = mData.size

    init {
        this.context = context
        mInflater = LayoutInflater.from(this.context)
    }

}

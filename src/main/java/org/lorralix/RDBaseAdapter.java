/*
 * Keeps the list rows in one ArrayList that subclasses turn into views. Callers change the rows
 * through addItems, addItem, removeItem, updateItem, clearItems or getData, and then notify the
 * list themselves, since none of these methods notifies.
 */
package org.lorralix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 列表Adapter基类，数据保存在一个ArrayList里；改动数据后由调用者notifyDataSetChanged
 *
 */
public abstract class RDBaseAdapter<T> extends BaseAdapter {

    public Context context;
    /** 使用此adapter的界面(列表所在的BaseView)，cell据此区分所在页面 */
    public ViewGroup parentView;
    /** 界面交给cell使用的点击监听 */
    public View.OnClickListener clickListener;

    /**
     * Final and never replaced, so the list that getData returns stays the one the adapter reads.
     */
    protected final ArrayList<T> items = new ArrayList<T>();

    public RDBaseAdapter() {
    }

    public RDBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * adapter为null或position越界时返回null
     */
    public static <E> E getItemSafe(RDBaseAdapter<E> adapter, int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * position越界时返回null
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are added or removed.
        return position;
    }

    public void addItems(Collection<? extends T> list) {
        // A null collection adds nothing.
        if (list != null) {
            items.addAll(list);
        }
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * 数据列表本身，可直接修改
     */
    public ArrayList<T> getData() {
        return items;
    }

    public boolean removeItem(T item) {
        // Removes the first row equal to item and reports whether one was found.
        return items.remove(item);
    }

    /**
     * 用item替换列表中与它equals的那一项
     *
     * @return 是否找到并替换
     */
    public boolean updateItem(T item) {
        int i = items.indexOf(item);
        if (i < 0) {
            return false;
        }
        items.set(i, item);
        return true;
    }
}

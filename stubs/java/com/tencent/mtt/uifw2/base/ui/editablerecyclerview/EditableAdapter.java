package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Stand-in for the host UI framework's editable list adapter.
 * Contract: a subclass gives getItemCount(), getItemType(position) (default 0), createView(parent, type)
 * to build a row view of a type, and bindView(view, position) to fill it. After a data change it calls
 * notifyDataSetChanged(); the list then binds every row again, keeping a row's view while the type at
 * its position is the same. A tap goes to ItemListener.onItemClick, except in edit mode or with a
 * choice mode set, where a tap on a row that isCheckable(position) toggles its checked state
 * (setChecked, which calls onItemCheckedChanged). A long press goes to onItemLongClick; when that returns
 * false and editing is enabled, the list enters edit mode with the row checked. Entering or leaving
 * edit mode clears the checks and calls onEditModeChanged at once. Checked rows: isChecked(position),
 * setChecked(position, checked), getCheckedPositions() (ascending), clearChecked().
 */
public abstract class EditableAdapter
{
    public interface ItemListener
    {
        void onItemClick(View v, int position, EditableViewHolder holder);

        boolean onItemLongClick(View v, int position);

        void onItemCheckedChanged(View v, int position, boolean checked);

        void onItemButtonClick(View v, int position, EditableViewHolder holder);

        void onEditModeChanged(boolean editing);
    }

    protected EditableRecyclerView mRecyclerView;
    protected ItemListener mItemListener;
    private final TreeSet<Integer> mChecked = new TreeSet<Integer>();

    public abstract int getItemCount();

    public int getItemType(int position)
    {
        return 0;
    }

    public abstract View createView(ViewGroup parent, int type);

    public abstract void bindView(View view, int position);

    public boolean isCheckable(int position)
    {
        return true;
    }

    public void setItemListener(ItemListener listener)
    {
        mItemListener = listener;
    }

    public void notifyDataSetChanged()
    {
        if(mRecyclerView != null)
            mRecyclerView.rebuild();
    }

    public boolean isChecked(int position)
    {
        return mChecked.contains(position);
    }

    public void setChecked(int position, boolean checked)
    {
        if(checked ? !mChecked.add(position) : !mChecked.remove(position))
            return;
        View v = null;
        if(mRecyclerView != null)
        {
            mRecyclerView.refreshItem(position);
            v = mRecyclerView.getContentView(position);
        }
        if(mItemListener != null)
            mItemListener.onItemCheckedChanged(v, position, checked);
    }

    public ArrayList<Integer> getCheckedPositions()
    {
        return new ArrayList<Integer>(mChecked);
    }

    public void clearChecked()
    {
        mChecked.clear();
    }
}

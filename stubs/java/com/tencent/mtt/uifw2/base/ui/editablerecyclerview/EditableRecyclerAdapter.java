package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import java.util.ArrayList;

/**
 * Stand-in for the host UI framework's data-holder adapter: an EditableAdapter whose rows are a list
 * of DataHolders (the row's data and type). Subclasses fill mDataHolders, then notifyDataSetChanged().
 */
public abstract class EditableRecyclerAdapter extends EditableAdapter
{
    public static class DataHolder
    {
        public Object data;
        public int type;
    }

    protected final ArrayList<DataHolder> mDataHolders = new ArrayList<DataHolder>();

    @Override
    public int getItemCount()
    {
        return mDataHolders.size();
    }

    @Override
    public int getItemType(int position)
    {
        return mDataHolders.get(position).type;
    }

    public DataHolder getDataHolder(int position)
    {
        return mDataHolders.get(position);
    }
}

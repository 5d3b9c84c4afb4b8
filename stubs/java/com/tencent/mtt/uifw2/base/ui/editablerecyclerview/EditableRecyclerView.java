package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Stand-in for the host UI framework's editable list: a vertical scrolling list of adapter rows
 * (see EditableAdapter for the contract), with an edit mode in which rows show a check box, and a
 * pull-refresh header. Refresh states: 1 in progress, 2 normal, 3 error.
 */
public class EditableRecyclerView extends ScrollView
{
    /** Row divider: side margin px, colour (used when colorRes is 0), colour resource, height px, style. */
    public static class DividerInfo
    {
        public int margin;
        public int color;
        public int colorRes;
        public int height;
        public int style;

        public DividerInfo(int margin, int color, int colorRes, int height, int style)
        {
            this.margin = margin;
            this.color = color;
            this.colorRes = colorRes;
            this.height = height;
            this.style = style;
        }
    }

    /** 1 while in edit mode. */
    public int editState = 0;
    /** Not 0: the refresh header shows while a refresh is in progress. */
    public int pullMode;
    public boolean refreshFinished = true;

    private int mRefreshState = 2;
    private boolean mEditEnabled;
    private int mChoiceMode;
    private EditableAdapter mAdapter;
    private final LinearLayout mList;
    private final ProgressBar mHeader;
    private final ArrayList<EditableViewHolder> mHolders = new ArrayList<EditableViewHolder>();

    public EditableRecyclerView(Context context, boolean editEnabled, boolean pullEnabled)
    {
        super(context);
        mEditEnabled = editEnabled;
        pullMode = pullEnabled ? 1 : 0;
        setFillViewport(true);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mHeader = new ProgressBar(context);
        mHeader.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(mHeader, lp);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        content.addView(mList, new LinearLayout.LayoutParams(-1, -2));
        addView(content, new ScrollView.LayoutParams(-1, -2));
    }

    public void setAdapter(EditableAdapter adapter)
    {
        mAdapter = adapter;
        adapter.mRecyclerView = this;
        rebuild();
    }

    public void setEditableAdapter(EditableAdapter adapter)
    {
        setAdapter(adapter);
    }

    public void setEditEnabled(boolean enabled)
    {
        mEditEnabled = enabled;
    }

    /** Not 0: taps check and uncheck rows outside edit mode too. */
    public void setChoiceMode(int mode)
    {
        mChoiceMode = mode;
        rebindAll();
    }

    public void setDivider(DividerInfo info)
    {
        GradientDrawable line = new GradientDrawable();
        line.setColor(info.colorRes != 0 ? getResources().getColor(info.colorRes, null) : info.color);
        line.setSize(1, Math.max(info.height, 1));
        mList.setDividerDrawable(line);
        mList.setDividerPadding(info.margin);
        mList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    /** The listener hears every scroll of the list. */
    public void setStatListener(View.OnScrollChangeListener listener)
    {
        setOnScrollChangeListener(listener);
    }

    public void setBackgroundColors(int normal, int pressed, int night)
    {
        setBackgroundColor(normal);
    }

    public void setOverScrollEnabled(boolean enabled)
    {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setScrollbarEnabled(boolean enabled)
    {
        setVerticalScrollBarEnabled(enabled);
    }

    /** Binds row position again. */
    public void refreshItem(int position)
    {
        if(position >= 0 && position < mHolders.size())
            bind(mHolders.get(position));
    }

    public void scrollToPosition(int position)
    {
        scrollToRow(position, 0);
    }

    public void scrollToItem(int position)
    {
        scrollToRow(position, 0);
    }

    /** Scrolls row index to the top; itemHeight places it before the rows are laid out. */
    public void scrollToItem(int index, int offset, int itemHeight)
    {
        scrollToRow(index, itemHeight);
    }

    public void enterEditMode()
    {
        if(!mEditEnabled || editState == 1 || mAdapter == null)
            return;
        editState = 1;
        mAdapter.clearChecked();
        rebindAll();
        if(mAdapter.mItemListener != null)
            mAdapter.mItemListener.onEditModeChanged(true);
    }

    public void exitEditMode()
    {
        if(editState != 1)
            return;
        editState = 0;
        mAdapter.clearChecked();
        rebindAll();
        if(mAdapter.mItemListener != null)
            mAdapter.mItemListener.onEditModeChanged(false);
    }

    /** Starts a refresh (state 1); notify scrolls up to the refresh header. */
    public void beginRefresh(boolean notify)
    {
        refreshFinished = false;
        setRefreshState(1);
        if(notify)
            scrollTo(0, 0);
    }

    public int getRefreshState()
    {
        return mRefreshState;
    }

    public void setRefreshState(int state)
    {
        mRefreshState = state;
        mHeader.setVisibility(pullMode != 0 && state == 1 ? View.VISIBLE : View.GONE);
    }

    public boolean isPullRefreshing()
    {
        return mRefreshState == 1;
    }

    View getContentView(int position)
    {
        return position >= 0 && position < mHolders.size() ? mHolders.get(position).contentView : null;
    }

    /** Lays out the adapter's rows again, keeping a row's view while its type is unchanged. */
    void rebuild()
    {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        ArrayList<EditableViewHolder> old = new ArrayList<EditableViewHolder>(mHolders);
        mHolders.clear();
        mList.removeAllViews();
        for(int i = 0; i < count; i++)
        {
            int type = mAdapter.getItemType(i);
            EditableViewHolder holder = i < old.size() && old.get(i).type == type ? old.get(i) : createHolder(type);
            holder.position = i;
            mHolders.add(holder);
            mList.addView(holder.row, new LinearLayout.LayoutParams(-1, -2));
            bind(holder);
        }
    }

    private EditableViewHolder createHolder(int type)
    {
        final EditableViewHolder holder = new EditableViewHolder();
        holder.type = type;
        holder.contentView = mAdapter.createView(mList, type);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        holder.checkBox = new CheckBox(getContext());
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);
        row.addView(holder.checkBox, new LinearLayout.LayoutParams(-2, -2));
        ViewGroup.LayoutParams clp = holder.contentView.getLayoutParams();
        row.addView(holder.contentView, new LinearLayout.LayoutParams(0, clp != null ? clp.height : -2, 1));
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRowClick(holder);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                return onRowLongClick(holder);
            }
        });
        holder.row = row;
        return holder;
    }

    private boolean checking(int position)
    {
        return (editState == 1 || mChoiceMode != 0) && mAdapter.isCheckable(position);
    }

    private void bind(EditableViewHolder holder)
    {
        mAdapter.bindView(holder.contentView, holder.position);
        holder.checkBox.setVisibility(checking(holder.position) ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(mAdapter.isChecked(holder.position));
    }

    private void rebindAll()
    {
        for(EditableViewHolder holder : mHolders)
            bind(holder);
    }

    private void onRowClick(EditableViewHolder holder)
    {
        int pos = holder.position;
        if(checking(pos))
            mAdapter.setChecked(pos, !mAdapter.isChecked(pos));
        else if(mAdapter.mItemListener != null)
            mAdapter.mItemListener.onItemClick(holder.contentView, pos, holder);
    }

    private boolean onRowLongClick(EditableViewHolder holder)
    {
        int pos = holder.position;
        if(mAdapter.mItemListener != null && mAdapter.mItemListener.onItemLongClick(holder.contentView, pos))
            return true;
        if(!mEditEnabled || editState == 1 || !mAdapter.isCheckable(pos))
            return false;
        enterEditMode();
        mAdapter.setChecked(pos, true);
        return true;
    }

    private void scrollToRow(final int index, final int itemHeight)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                if(index < 0 || index >= mHolders.size())
                    return;
                View row = mHolders.get(index).row;
                scrollTo(0, row.getHeight() > 0 ? mList.getTop() + row.getTop() : index * itemHeight);
            }
        });
    }
}

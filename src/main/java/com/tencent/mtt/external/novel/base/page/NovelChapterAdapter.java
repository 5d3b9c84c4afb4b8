package com.tencent.mtt.external.novel.base.page;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The chapters of a book as list rows, with the current chapter and the bought chapters marked. */
public abstract class NovelChapterAdapter extends EditableRecyclerAdapter {

    public interface OnChapterClickListener {
        void onChapterClick(ChapterInfo info);
    }

    String statKey;
    int currentSerialId;
    OnChapterClickListener chapterClickListener;
    /** Only downloaded chapters are listed (local or offline books): no pay marks. */
    boolean downloadedOnly;
    Set<String> payedUuids = new HashSet<String>();

    /** The user action reported on a chapter click. */
    public void setStatKey(String key) {
        statKey = key;
    }

    public void setCurrentSerialId(int serialId) {
        currentSerialId = serialId;
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        chapterClickListener = listener;
    }

    public void setChapters(ArrayList<ChapterInfo> chapters, boolean downloadedOnly) {
        this.downloadedOnly = downloadedOnly;
        mDataHolders.clear();
        for (ChapterInfo chapter : chapters) {
            DataHolder holder = new DataHolder();
            holder.data = chapter;
            mDataHolders.add(holder);
        }
    }

    public void setPayedUuids(Set<String> uuids) {
        payedUuids = uuids;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    ChapterInfo getChapter(int position) {
        return (ChapterInfo) mDataHolders.get(position).data;
    }

    /** A free chapter, a bought one, or any chapter of a downloaded-only list. */
    boolean isReadable(ChapterInfo chapter) {
        return downloadedOnly || chapter.price <= 0 || payedUuids.contains(String.valueOf(chapter.chapterUuid));
    }

    void onChapterClick(int position) {
        if (statKey != null) {
            StatManager.getInstance().addUserAction(statKey);
        }
        if (chapterClickListener != null) {
            chapterClickListener.onChapterClick(getChapter(position));
        }
    }
}

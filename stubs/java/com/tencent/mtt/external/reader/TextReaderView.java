package com.tencent.mtt.external.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the host's reader plug-in: a plain view that shows the chapter title and text it is
 * handed. Actions: 7 read position, 9 font size (px), 19 open a chapter (chapters held before are dropped), 20 chapter content
 * fetched ahead (kept by ChapterID), 34 update of a chapter or of TotalChapter, 35 a tips view to show, 50 chapter
 * refused (the chapter of the last open shows again), 28 draw into a Bitmap. A chapter with a non-zero ChapterType
 * (not bought, or signed out) shows purchase views that report callback 31 {ViewTag, SerialId}.
 * The "<" and ">" buttons turn to the previous or next chapter:
 * a chapter the reader already holds is shown at once and reported with callback 10 (its serial);
 * any other is asked for with callback 15 {ChapterId, preCache=false} and shown (then reported
 * with 10) when its action 20 arrives. Each opened chapter asks for a tips view (callback 25);
 * each shown chapter reports callback 12.
 */
public class TextReaderView extends LinearLayout implements IReader {
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final TextView mTitle;
    private final TextView mText;
    private final FrameLayout mTips;
    private final LinearLayout mPurchase;
    private final SparseArray<Bundle> mChapters = new SparseArray<Bundle>();
    private IReaderCallbackListener mListener;
    private int mChapter;
    private Bundle mOpened;
    private int mTotal;
    private int mPending;

    public TextReaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mText = new TextView(context);
        mTips = new FrameLayout(context);
        mPurchase = new LinearLayout(context);
        mPurchase.setOrientation(VERTICAL);
        mPurchase.setVisibility(GONE);
        mPurchase.addView(purchaseView("Buy this chapter", "1"));
        mPurchase.addView(purchaseView("Choose chapters", "2"));
        mPurchase.addView(purchaseView("Buy the whole book", "3"));
        mPurchase.addView(purchaseView("Agreement", "0"));
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("<", -1));
        bar.addView(button(">", 1));
        addView(mTitle);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mPurchase);
        addView(mTips);
        addView(bar);
    }

    private View button(String text, final int step) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turn(mChapter + step);
            }
        });
        return b;
    }

    private View purchaseView(String text, final String tag) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle tap = new Bundle();
                tap.putString("ViewTag", tag);
                tap.putInt("SerialId", mChapter);
                callback(31, tap);
            }
        });
        return b;
    }

    @Override
    public void setListener(IReaderCallbackListener listener) {
        mListener = listener;
    }

    private void callback(int action, Object arg1) {
        if (mListener != null) {
            mListener.callbackAction(action, arg1, null);
        }
    }

    private void turn(int serial) {
        if (serial < 1 || (mTotal > 0 && serial > mTotal)) {
            return;
        }
        if (mChapters.get(serial) != null) {
            show(mChapters.get(serial));
            callback(10, serial);
        } else {
            mPending = serial;
            Bundle ask = new Bundle();
            ask.putInt("ChapterId", serial);
            ask.putBoolean("preCache", false);
            callback(15, ask);
        }
    }

    private void show(Bundle data) {
        mChapter = data.getInt("ChapterID", mChapter);
        String name = data.getString("ChapterName", data.getString("Chapter"));
        mTitle.setText(name != null ? name : data.getString("Title", ""));
        mText.setText(data.getString("Content", ""));
        mPurchase.setVisibility(data.getInt("ChapterType") != 0 ? VISIBLE : GONE);
        callback(12, null);
    }

    private void keep(Bundle data) {
        int id = data.getInt("ChapterID");
        if (id > 0 && data.containsKey("Content")) {
            Bundle old = mChapters.get(id);
            if (old != null) {
                old.putAll(data);
            } else {
                mChapters.put(id, (Bundle) data.clone());
            }
        }
        if (data.containsKey("TotalChapter")) {
            mTotal = data.getInt("TotalChapter");
        }
    }

    @Override
    public Object doAction(final int action, final Object arg1, final Object arg2) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    doAction(action, arg1, arg2);
                }
            });
            return null;
        }
        Bundle data = arg1 instanceof Bundle ? (Bundle) arg1 : null;
        switch (action) {
            case 7:
                // The whole chapter is shown, so the read position needs no move.
                break;
            case 9:
                mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Number) arg1).floatValue());
                break;
            case 19: {
                // An open starts afresh (the page may have turned to another book).
                mChapters.clear();
                mOpened = data;
                keep(data);
                show(data);
                callback(25, null);
                break;
            }
            case 20: {
                int id = data.getInt("ChapterID");
                if (data.getBoolean("State")) {
                    keep(data);
                }
                if (id == mPending) {
                    mPending = 0;
                    if (data.getBoolean("State")) {
                        show(mChapters.get(id));
                        callback(10, id);
                    }
                }
                break;
            }
            case 34:
                keep(data);
                if (data.getInt("ChapterID") == mChapter && data.containsKey("Content")) {
                    show(mChapters.get(mChapter));
                }
                break;
            case 35:
                mTips.removeAllViews();
                if (arg1 instanceof View) {
                    mTips.addView((View) arg1);
                }
                break;
            case 50:
                // Refused: the reader holds that chapter from its last open, and shows it again; a
                // reader that has opened nothing yet shows nothing.
                if (mOpened != null) {
                    show(mOpened);
                }
                break;
            case 28:
                drawInto((Bitmap) arg2, data.getFloat("offsetX"), data.getFloat("offsetY"));
                break;
            default:
                break;
        }
        return null;
    }

    private void drawInto(Bitmap bitmap, float dx, float dy) {
        measure(MeasureSpec.makeMeasureSpec(bitmap.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bitmap.getHeight() + (int) dy, MeasureSpec.EXACTLY));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-dx, -dy);
        draw(canvas);
    }
}

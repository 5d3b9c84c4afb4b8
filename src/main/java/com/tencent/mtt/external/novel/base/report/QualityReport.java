package com.tencent.mtt.external.novel.base.report;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.base.engine.NovelDataBaseManager;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.report.sink.ReportSink;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** A quality report: values gathered under (type, key) until commit sends them to the stat manager. */
public class QualityReport {
    /** Open reports by "type|key"; every handle with the same type and key writes the same values. */
    protected static final Map<String, Map<String, String>> PENDING = new HashMap<String, Map<String, String>>();

    protected final int type;
    protected final String key;
    protected final Map<String, String> values;

    public QualityReport(int type, String key) {
        this.type = type;
        this.key = key;
        synchronized (PENDING) {
            Map<String, String> v = PENDING.get(type + "|" + key);
            if (v == null) {
                v = new LinkedHashMap<String, String>();
                PENDING.put(type + "|" + key, v);
            }
            values = v;
        }
    }

    public QualityReport put(String name, Object value) {
        synchronized (values) {
            values.put(name, String.valueOf(value));
        }
        return this;
    }

    public String get(String name) {
        synchronized (values) {
            return values.get(name);
        }
    }

    public QualityReport forBook(String bookId, int serialId, int cpId) {
        return put("book_id", bookId).put("serial_id", serialId).put("cp_id", cpId);
    }

    public QualityReport setErrorCode(String code) {
        return put("error_code", code);
    }

    public QualityReport setErrorMsg(String msg) {
        return put("error_detail", msg);
    }

    public QualityReport setErrorCodeIfUnset(String code) {
        return get("error_code") == null ? setErrorCode(code) : this;
    }

    public QualityReport setErrorDetailIfUnset(String msg) {
        return get("error_detail") == null ? setErrorMsg(msg) : this;
    }

    public QualityReport setFailCode(String code) {
        return setErrorCode(code);
    }

    /** A failed server request: the step becomes the error code, the request name and its code the detail. */
    public QualityReport setWupError(int step, int code, String wup) {
        return setErrorCode(String.valueOf(step)).setErrorMsg(wup + ":" + code);
    }

    public QualityReport setErrorState(int step, int code, String wup) {
        return setWupError(step, code, wup);
    }

    /** Adds the chapter's serial id and its local state as the data manager knows it. */
    public QualityReport withSerial(Integer serialId, NovelDataBaseManager manager) {
        put("serial_id", serialId);
        String bookId = get("book_id");
        if (bookId != null && serialId != null && manager != null) {
            ChapterInfo info = manager.getChapterInfo(bookId, serialId.intValue());
            if (info != null) {
                put("chapter_state", info.chapterState);
            }
        }
        return this;
    }

    public ReportSink getSink() {
        return new ReportSink(this);
    }

    /** Ends the report with its result ("1" success, "0" failure) and records it. */
    public void commit(String result) {
        String text;
        synchronized (PENDING) {
            PENDING.remove(type + "|" + key);
        }
        synchronized (values) {
            values.put("result", result);
            text = "novel_quality_" + type + "_" + key + values;
        }
        StatManager.getInstance().addUserAction(text);
    }
}

package com.tencent.mtt.external.novel.zone.stat;

import com.tencent.mtt.external.novel.base.report.QualityReport;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone quality report. Built with a key pattern (exact false), it stands for every open report
 * of its type whose key matches: values go to all of them, and commit or cancel ends all of them.
 */
public class StatBuilder extends QualityReport {
    /** The matching reports when built with a key pattern, else null. */
    private final List<StatBuilder> matches;

    public StatBuilder(int type, String key) {
        super(type, key);
        matches = null;
    }

    public StatBuilder(int type, String key, boolean exact) {
        super(type, key);
        if (exact) {
            matches = null;
            return;
        }
        matches = new ArrayList<StatBuilder>();
        synchronized (PENDING) {
            // The pattern itself is no report.
            PENDING.remove(type + "|" + key);
            String prefix = type + "|";
            for (String id : new ArrayList<String>(PENDING.keySet())) {
                if (id.startsWith(prefix) && id.substring(prefix.length()).matches(key)) {
                    matches.add(new StatBuilder(type, id.substring(prefix.length())));
                }
            }
        }
    }

    @Override
    public StatBuilder put(String name, Object value) {
        if (matches == null) {
            super.put(name, value);
        } else {
            for (StatBuilder match : matches) {
                match.put(name, value);
            }
        }
        return this;
    }

    /** A value with a qualifier, stored as "value:qualifier". */
    public StatBuilder put(String name, String value, String qualifier) {
        return put(name, value + ":" + qualifier);
    }

    @Override
    public StatBuilder forBook(String bookId, int serialId, int cpId) {
        super.forBook(bookId, serialId, cpId);
        return this;
    }

    public StatBuilder setStage(String stage) {
        return put("stage", stage);
    }

    public StatBuilder setAction(String action) {
        return put("action", action);
    }

    public StatBuilder setResult(String state) {
        return put("state", state);
    }

    public StatBuilder setReason(String reason) {
        return put("reason", reason);
    }

    public StatBuilder setValue(String value) {
        return put("value", value);
    }

    @Override
    public void commit(String result) {
        if (matches == null) {
            super.commit(result);
        } else {
            for (StatBuilder match : matches) {
                match.commit(result);
            }
        }
    }

    /** Drops the report(s) without sending anything. */
    public void cancel() {
        synchronized (PENDING) {
            if (matches == null) {
                PENDING.remove(type + "|" + key);
            } else {
                for (StatBuilder match : matches) {
                    match.cancel();
                }
            }
        }
    }
}

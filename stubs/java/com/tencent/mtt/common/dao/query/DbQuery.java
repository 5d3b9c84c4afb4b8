package com.tencent.mtt.common.dao.query;

import com.tencent.mtt.common.dao.RowStore;

import java.util.ArrayList;

/** Stand-in for the host DAO layer's built query. */
public class DbQuery {
    private final Class<?> rowClass;
    private final String where;
    private final String[] args;
    private final String orderBy;
    private final int limit;

    DbQuery(Class<?> rowClass, String where, String[] args, String orderBy, int limit) {
        this.rowClass = rowClass;
        this.where = where;
        this.args = args;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /** Runs the query on the calling thread. */
    public ArrayList list() throws ReflectiveOperationException {
        return RowStore.query(rowClass, where, args, orderBy, limit);
    }
}

package com.tencent.mtt.common.dao.query;

import com.tencent.mtt.common.dao.Property;

import java.util.ArrayList;

/** Stand-in for the host DAO layer's query builder over one row class. */
public class QueryBuilder {
    private final Class<?> rowClass;
    private final StringBuilder where = new StringBuilder();
    private final ArrayList<String> args = new ArrayList<String>();
    private String orderBy;
    private int limit;

    public QueryBuilder(Class<?> rowClass) {
        this.rowClass = rowClass;
    }

    public QueryBuilder orderBy(Property property) {
        orderBy = property.columnName;
        return this;
    }

    public QueryBuilder limit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder where(WhereCondition cond, WhereCondition... more) {
        add(cond);
        for (WhereCondition c : more) {
            add(c);
        }
        return this;
    }

    private void add(WhereCondition c) {
        where.append(where.length() > 0 ? " AND " : "").append(c.column);
        if (c.value == null) {
            where.append(" IS NULL");
        } else {
            where.append("=?");
            args.add(c.value instanceof Boolean ? ((Boolean) c.value ? "1" : "0") : String.valueOf(c.value));
        }
    }

    public DbQuery build() {
        return new DbQuery(rowClass, where.length() > 0 ? where.toString() : null,
                args.toArray(new String[args.size()]), orderBy, limit);
    }
}

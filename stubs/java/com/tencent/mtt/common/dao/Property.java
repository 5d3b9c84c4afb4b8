package com.tencent.mtt.common.dao;

import com.tencent.mtt.common.dao.query.WhereCondition;

/** Stand-in for the host DAO layer's column property. */
public class Property {
    public final String columnName;

    public Property(String columnName) {
        this.columnName = columnName;
    }

    public WhereCondition eq(Object value) {
        return new WhereCondition(columnName, value);
    }
}

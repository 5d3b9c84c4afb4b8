package com.tencent.mtt.common.dao.query;

/** Stand-in for the host DAO layer's where condition: one column equal to one value. */
public class WhereCondition {
    final String column;
    final Object value;

    public WhereCondition(String column, Object value) {
        this.column = column;
        this.value = value;
    }
}

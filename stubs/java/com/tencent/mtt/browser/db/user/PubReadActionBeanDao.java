package com.tencent.mtt.browser.db.user;

import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.query.QueryBuilder;

/** Stand-in for the host's DAO of read actions (SourceRow); the read action id is the row id. */
public class PubReadActionBeanDao {
    public static class Properties {
        public static final Property Read_action_id = new Property("_id");
    }

    public QueryBuilder queryBuilder() {
        return new QueryBuilder(SourceRow.class);
    }
}

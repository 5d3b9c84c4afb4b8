package com.tencent.mtt.browser.db.user;

import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.query.QueryBuilder;

/** Stand-in for the host's DAO of shelf book rows (ShelfBookRow). */
public class PubBookOpResBeanDao {
    public static class Properties {
        public static final Property Book_id = new Property("bookId");
    }

    public QueryBuilder queryBuilder() {
        return new QueryBuilder(ShelfBookRow.class);
    }
}

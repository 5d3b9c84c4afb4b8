package com.tencent.mtt.browser.db.user;

import com.tencent.mtt.common.dao.Property;

/** Stand-in for the host's DAO of tb_pubinfo, the book table of the host's older default_user.db. */
public class PubInfoBeanDao {
    public static class Properties {
        public static final Property Bookid = new Property("bookid");
        public static final Property Import_src_cp_id = new Property("import_src_cp_id");
    }
}

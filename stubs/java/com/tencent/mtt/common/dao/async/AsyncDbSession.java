package com.tencent.mtt.common.dao.async;

import com.tencent.mtt.common.dao.RowStore;
import com.tencent.mtt.common.dao.query.DbQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for the host DAO layer's async session: each call queues one operation on the
 * database worker (in call order); the operation's result is the row, the list or the query rows.
 */
public class AsyncDbSession {
    private static AsyncDbOperation write(final Object row, final int op) {
        return new AsyncDbOperation<Object>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (op == 0) {
                    RowStore.insert(row);
                } else if (op == 1) {
                    RowStore.update(row);
                } else {
                    RowStore.delete(row);
                }
                return row;
            }
        });
    }

    public AsyncDbOperation insert(Object row) {
        return write(row, 0);
    }

    public AsyncDbOperation insert(Class cls, Object row) {
        return write(row, 0);
    }

    public AsyncDbOperation insertEntity(Object row) {
        return write(row, 0);
    }

    public AsyncDbOperation update(Object row) {
        return write(row, 1);
    }

    public AsyncDbOperation update(Class cls, Object row) {
        return write(row, 1);
    }

    public AsyncDbOperation updateEntity(Object row) {
        return write(row, 1);
    }

    public AsyncDbOperation delete(Object row) {
        return write(row, 2);
    }

    public AsyncDbOperation delete(Class cls, Object row) {
        return write(row, 2);
    }

    public AsyncDbOperation deleteAll(final Class cls) {
        return new AsyncDbOperation<Object>(new Callable<Object>() {
            @Override
            public Object call() {
                RowStore.deleteAll(cls);
                return null;
            }
        });
    }

    private static AsyncDbOperation inTx(final Class cls, final List rows, final boolean insert) {
        return new AsyncDbOperation<List>(new Callable<List>() {
            @Override
            public List call() throws Exception {
                RowStore.inTx(cls, rows, insert);
                return rows;
            }
        });
    }

    public AsyncDbOperation insertInTx(Class cls, List rows) {
        return inTx(cls, rows, true);
    }

    public AsyncDbOperation deleteInTx(Class cls, List rows) {
        return inTx(cls, rows, false);
    }

    public AsyncDbOperation queryList(final DbQuery query) {
        return new AsyncDbOperation<ArrayList>(new Callable<ArrayList>() {
            @Override
            public ArrayList call() throws Exception {
                return query.list();
            }
        });
    }

    public AsyncDbOperation loadAll(final Class cls) {
        return new AsyncDbOperation<ArrayList>(new Callable<ArrayList>() {
            @Override
            public ArrayList call() throws Exception {
                return RowStore.query(cls, null, null, null, 0);
            }
        });
    }
}

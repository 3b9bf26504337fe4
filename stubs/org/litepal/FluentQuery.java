// Stands in for LitePal (org.litepal, not served by a registry): a small working replacement
// over android.database.sqlite. A query built by LitePal.where(...).
package org.litepal;

import org.litepal.crud.Store;

import java.util.List;

public class FluentQuery {
    private final String[] conditions;
    private String order;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    /** Every matching row; an empty list when nothing matches. */
    public <T> List<T> find(Class<T> modelClass) {
        return Store.query(modelClass, conditions, order, null);
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = Store.query(modelClass, conditions, order, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}

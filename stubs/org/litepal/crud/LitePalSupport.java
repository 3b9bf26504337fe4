// Stands in for LitePal (org.litepal, not served by a registry): a small working replacement
// over android.database.sqlite. Base class of the models; its own fields are transient so Gson
// only serialises model fields.
package org.litepal.crud;

public class LitePalSupport {
    /** Row id of the saved/loaded row, 0 while unsaved. */
    transient long baseObjId;

    /** INSERT (new object) or UPDATE of its row (loaded or saved before); null fields are not written. */
    public boolean save() {
        try {
            Store.save(this);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** UPDATE ... WHERE id = ? with the fields that differ from a freshly constructed instance. */
    public int update(long id) {
        return Store.update(this, new String[]{"id = ?", String.valueOf(id)});
    }

    /** Like update(id), with conditions[0] as WHERE clause and the rest as its arguments. */
    public int updateAll(String... conditions) {
        return Store.update(this, conditions);
    }
}

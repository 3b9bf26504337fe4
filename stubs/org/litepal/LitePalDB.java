// Stands in for LitePal (org.litepal, not served by a registry): a small working replacement
// over android.database.sqlite. A database configuration: name, version and mapped class names.
package org.litepal;

import java.util.ArrayList;
import java.util.List;

public class LitePalDB {
    private final String dbName;
    private final int version;
    private final List<String> classNames = new ArrayList<>();

    public LitePalDB(String dbName, int version) {
        this.dbName = dbName;
        this.version = version;
    }

    /** The configuration of assets/litepal.xml with another database name. */
    public static LitePalDB fromDefault(String dbName) {
        LitePalDB def = LitePal.defaultDb();
        LitePalDB db = new LitePalDB(dbName, def.version);
        db.classNames.addAll(def.classNames);
        return db;
    }

    public String getDbName() {
        return dbName;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getClassNames() {
        return classNames;
    }
}

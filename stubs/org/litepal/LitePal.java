// Stands in for LitePal (org.litepal, not served by a registry): a small working replacement
// over android.database.sqlite. Entry point: configuration, queries, deletes, database switching.
package org.litepal;

import android.content.Context;
import android.util.Xml;

import org.litepal.crud.Store;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class LitePal {
    private static LitePalDB defaultDb;

    /** Call once from Application.onCreate: keeps the application context, reads assets/litepal.xml. */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = null;
        int version = 1;
        LitePalDB db;
        try (InputStream in = app.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            java.util.List<String> classes = new java.util.ArrayList<>();
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if ("dbname".equals(p.getName())) name = p.getAttributeValue(null, "value");
                else if ("version".equals(p.getName())) version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                else if ("mapping".equals(p.getName())) classes.add(p.getAttributeValue(null, "class"));
            }
            if (name == null) throw new IllegalStateException("litepal.xml has no dbname");
            db = new LitePalDB(name, version);
            db.getClassNames().addAll(classes);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        synchronized (Store.class) {
            defaultDb = db;
            Store.reset(app, db);
        }
    }

    static LitePalDB defaultDb() {
        synchronized (Store.class) {
            if (defaultDb == null) throw new IllegalStateException("LitePal.initialize was not called");
            return defaultDb;
        }
    }

    /** conditions[0] is the WHERE clause, the rest are its arguments (bound as strings). */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.delete(modelClass, conditions);
    }

    /** Switches the process-wide current database. */
    public static void use(LitePalDB db) {
        Store.use(db);
    }

    public static void useDefault() {
        Store.use(defaultDb());
    }
}

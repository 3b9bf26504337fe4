// Stands in for LitePal (org.litepal, not served by a registry): a small working replacement
// over android.database.sqlite. Internal: the SQLite side shared by LitePal, FluentQuery and
// LitePalSupport. Table = class simple name, column = field name, "id" is the key.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalDB;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each model to a table named after its class, with one column per field of a supported type
 * and an autoincrement id. Unlike LitePal, it neither stores nor reads fields of other types, such
 * as Date or associated models. Tables are only created and never altered, so a field added to an
 * existing model gets no column, even after the version in litepal.xml rises.
 */
public final class Store {
    private static Context context;
    private static LitePalDB current;
    private static final Map<String, SQLiteOpenHelper> helpers = new HashMap<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private Store() {
    }

    /** Called by LitePal.initialize: forgets open databases, makes db current. */
    public static synchronized void reset(Context ctx, LitePalDB db) {
        for (SQLiteOpenHelper h : helpers.values()) h.close();
        helpers.clear();
        context = ctx;
        current = db;
    }

    public static synchronized void use(LitePalDB db) {
        current = db;
    }

    public static synchronized <T> List<T> query(Class<T> c, String[] conditions, String order, String limit) {
        SQLiteDatabase db = open();
        List<T> result = new ArrayList<>();
        try (Cursor cur = db.query(c.getSimpleName(), null, where(conditions), args(conditions),
                null, null, order, limit)) {
            while (cur.moveToNext()) {
                T obj = newInstance(c);
                for (Field f : fields(c)) {
                    int i = cur.getColumnIndex(f.getName());
                    if (i >= 0) f.set(obj, read(cur, i, f.getType()));
                }
                if (obj instanceof LitePalSupport) {
                    ((LitePalSupport) obj).baseObjId = cur.getLong(cur.getColumnIndexOrThrow("id"));
                }
                result.add(obj);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    public static synchronized int delete(Class<?> c, String[] conditions) {
        return open().delete(c.getSimpleName(), where(conditions), args(conditions));
    }

    static synchronized void save(LitePalSupport obj) {
        Class<?> c = obj.getClass();
        SQLiteDatabase db = open();
        ContentValues cv = values(obj, null);
        if (obj.baseObjId > 0) {
            if (cv.size() > 0) {
                db.update(c.getSimpleName(), cv, "id = ?", new String[]{String.valueOf(obj.baseObjId)});
            }
            return;
        }
        long row = db.insertOrThrow(c.getSimpleName(), "id", cv);
        obj.baseObjId = row;
        Field id = idField(c);
        if (id != null) {
            try {
                id.set(obj, id.getType() == long.class || id.getType() == Long.class ? (Object) row : (Object) (int) row);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static synchronized int update(LitePalSupport obj, String[] conditions) {
        Class<?> c = obj.getClass();
        SQLiteDatabase db = open();
        ContentValues cv = values(obj, newInstance(c));
        if (cv.size() == 0) return 0;
        return db.update(c.getSimpleName(), cv, where(conditions), args(conditions));
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Non-null mapped fields except id; with ref, only those whose value differs from ref's. */
    private static ContentValues values(Object obj, Object ref) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(obj.getClass())) {
                if (f.getName().equals("id")) continue;
                Object v = f.get(obj);
                if (v == null || (ref != null && v.equals(f.get(ref)))) continue;
                String k = f.getName();
                if (v instanceof String) cv.put(k, (String) v);
                else if (v instanceof Integer) cv.put(k, (Integer) v);
                else if (v instanceof Long) cv.put(k, (Long) v);
                else if (v instanceof Float) cv.put(k, (Float) v);
                else if (v instanceof Double) cv.put(k, (Double) v);
                else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    /** NULL numbers read as 0 and NULL booleans as false; Strings stay null. */
    private static Object read(Cursor cur, int i, Class<?> t) {
        if (t == String.class) return cur.getString(i);
        if (t == Integer.class || t == int.class) return cur.getInt(i);
        if (t == Long.class || t == long.class) return cur.getLong(i);
        if (t == Float.class || t == float.class) return cur.getFloat(i);
        if (t == Double.class || t == double.class) return cur.getDouble(i);
        return cur.getInt(i) != 0;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == Float.class || t == float.class || t == Double.class || t == double.class) return "REAL";
        if (t == Integer.class || t == int.class || t == Long.class || t == long.class
                || t == Boolean.class || t == boolean.class) return "INTEGER";
        return null;
    }

    /** Non-static, non-transient fields of supported types, from c up to (not including) LitePalSupport. */
    private static List<Field> fields(Class<?> c) {
        List<Field> list = fieldCache.get(c);
        if (list != null) return list;
        list = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        fieldCache.put(c, list);
        return list;
    }

    private static Field idField(Class<?> c) {
        for (Field f : fields(c)) if (f.getName().equals("id")) return f;
        return null;
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("no no-arg constructor in " + c.getName(), e);
        }
    }

    /** The current database; opening it creates the tables of the mapped classes. */
    private static SQLiteDatabase open() {
        if (context == null) throw new IllegalStateException("LitePal.initialize was not called");
        final LitePalDB cfg = current;
        final String name = cfg.getDbName().endsWith(".db") ? cfg.getDbName() : cfg.getDbName() + ".db";
        SQLiteOpenHelper h = helpers.get(name);
        if (h == null) {
            h = new SQLiteOpenHelper(context, name, null, cfg.getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                // Does nothing, while LitePal alters its tables here to match the mapped classes
                // when the version rises. In this stub a raised version leaves existing tables as
                // they were.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    for (String cn : cfg.getClassNames()) {
                        try {
                            create(db, Class.forName(cn, false, Store.class.getClassLoader()));
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException("mapped class not found: " + cn, e);
                        }
                    }
                }
            };
            helpers.put(name, h);
        }
        return h.getWritableDatabase();
    }

    private static void create(SQLiteDatabase db, Class<?> c) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + c.getSimpleName()
                + "\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(c)) {
            if (!f.getName().equals("id")) sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(")").toString());
    }
}

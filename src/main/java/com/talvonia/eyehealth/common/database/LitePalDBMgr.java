/*
 * Switches which database LitePal works on: the default one, one built from the default
 * configuration under a given name, or a per-user database. Callers share one instance from
 * getInstance.
 */
package com.talvonia.eyehealth.common.database;

import com.talvonia.eyehealth.base.DataCenter;

import org.litepal.LitePal;
import org.litepal.LitePalDB;

public class LitePalDBMgr {

    private static volatile LitePalDBMgr INSTANCE;

    private LitePalDBMgr() {

    }

    /**
     * Double-checked locking; volatile makes the built instance visible to other threads.
     */
    public static LitePalDBMgr getInstance() {
        if (INSTANCE == null) {
            synchronized (LitePalDBMgr.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LitePalDBMgr();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 切换到默认的数据库
     */
    public void useDefaultDb() {
        LitePal.useDefault();
    }

    /**
     * 切换到以dbName命名的数据库
     */
    public void useSpecificDb(String dbName) {
        LitePal.use(LitePalDB.fromDefault(dbName));
    }

    /**
     * 切换到数据库，数据库名字通过当前登录用户名+id+后缀(Db)生成，获取失败时使用EyeHealthUserDb
     */
    public void useSpecificDb() {
        String dbName;
        try {
            // The name is username, id and Db joined, e.g. user and 7 give user7Db; any exception
            // in this chain, such as a null user, falls back to the fixed name.
            dbName = DataCenter.getInstance().getUserData().getUser().getUsername() +
                    "" + DataCenter.getInstance().getUserData().getUser().getId() + "Db";
        } catch (Exception e) {
            e.printStackTrace();
            dbName = "EyeHealthUserDb";
        }
        useSpecificDb(dbName);
    }
}

package com.talvonia.eyehealth.diopter;

/**
 * The MoTing refraction head.
 */
public class RefJarMgr {
    private static final RefJarMgr INSTANCE = new RefJarMgr();
    private boolean inited;

    public static RefJarMgr getInstance() {
        return INSTANCE;
    }

    public boolean isInited() {
        return inited;
    }
}

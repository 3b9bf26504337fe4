/*
 * Stores a downloaded plan as a LitePal table row. The flag can be written but not read back here,
 * and only the plan code has a getter.
 */
package com.talvonia.eyehealth.common.database;

import org.litepal.crud.LitePalSupport;

/**
 * A downloaded plan; currentFlag 1 marks the plan being screened.
 */
public class TaskStatusModel extends LitePalSupport {
    private int id;
    private String planCode;
    private int currentFlag;

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
    }
}

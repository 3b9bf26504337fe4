/*
 * Stores one progress row per plan and examine date: how many students had the diopter and vision
 * checks that day and an upload flag. ScreeningPlanInfoCrud creates and updates these rows; the
 * string getters format the counts and date for display.
 */
package com.talvonia.eyehealth.common.database;

import org.litepal.crud.LitePalSupport;

public class TaskProgressModel extends LitePalSupport {
    private int id;
    private String planCode;//计划编码
    private String examineDate;//检测日期
    private Integer diopterCount;// 屈光度筛查进度
    private Integer versionCount;// 视力筛查进度
    /**
     * Boxed; set false whenever upgradeWithSave touches the row and true for a whole plan in
     * upgradeWithUploadAll.
     */
    private Boolean isUpload; // 是否全部上传

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getExamineDate() {
        return examineDate;
    }

    //获取检查日期简写，取最后5个字符
    public String getExamineDateSimple() {
        // Keeps the last five characters, e.g. a ten-character value becomes its characters six to
        // ten; null, or a value of five characters or fewer, comes back unchanged.
        if (examineDate != null && examineDate.length() > 5) {
            return examineDate.substring(examineDate.length() - 5);
        }
        return examineDate;
    }

    public void setExamineDate(String examineDate) {
        this.examineDate = examineDate;
    }

    public Integer getDiopterCount() {
        return diopterCount;
    }

    public String getDiopterCountStr() {
        // 0 and null both show as --, so a vision-only row, created with diopter count 0, shows --
        // for diopter; 3 shows as 3.
        if (diopterCount == null || diopterCount == 0) {
            return "--";
        }
        return String.valueOf(diopterCount);
    }

    public void setDiopterCount(Integer diopterCount) {
        this.diopterCount = diopterCount;
    }

    public Integer getVersionCount() {
        return versionCount;
    }

    public String getVersionCountStr() {
        if (versionCount == null || versionCount == 0) {
            return "--";
        }
        return String.valueOf(versionCount);
    }

    public void setVersionCount(Integer versionCount) {
        this.versionCount = versionCount;
    }

    public Boolean getUpload() {
        return isUpload;
    }

    public void setUpload(Boolean upload) {
        isUpload = upload;
    }

    @Override
    public String toString() {
        // planCode is printed under the label planName; id is left out.
        return "TaskProgressModel{" +
                "planName='" + planCode + '\'' +
                ", examineDate='" + examineDate + '\'' +
                ", diopterCount=" + diopterCount +
                ", versionCount=" + versionCount +
                ", isUpload=" + isUpload +
                '}';
    }
}

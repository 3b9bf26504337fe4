/*
 * Keeps screening records and per-date progress rows in step through LitePal. upgradeWithSave
 * upserts one student's record keyed by plan code and student card, then, for each check whose
 * flag is not NO_CHANGE, raises the count on the progress row for that plan and examine date and
 * marks the row not uploaded. upgradeWithUploadAll moves checked statuses to uploaded and flags
 * the plan's progress rows uploaded; deleteAll clears both tables for a plan.
 */
package com.talvonia.eyehealth.common.database;

import java.util.List;

import org.litepal.LitePal;

/**
 * 对{@link ScreeningPlanInfoModel}相关表进行增删改查
 */
public class ScreeningPlanInfoCrud {
    /**
     * Only the NO_CHANGE values are tested in this class; ADD and UPDATE take the same path.
     */
    public static final int DIOPTER_NO_CHANGE = 0;
    public static final int DIOPTER_ADD = 1;
    public static final int DIOPTER_UPDATE = 2;
    public static final int VERSION_NO_CHANGE = 0;
    public static final int VERSION_ADD = 1;
    public static final int VERSION_UPDATE = 2;


    public static void save(ScreeningPlanInfoModel model) {
        model.save();
    }

    /**
     * Removes a plan's student records and its progress rows together, so no counts remain for
     * records that are gone.
     */
    public static void deleteAll(String orgPlanCode) {
        LitePal.deleteAll(ScreeningPlanInfoModel.class, "planCode = ?", orgPlanCode);
        LitePal.deleteAll(TaskProgressModel.class, "planCode = ?", orgPlanCode);
    }

    public static void upgradeWithSave(ScreeningPlanInfoModel inputInfo,
                                       int diopterFlag, int versionFlag) {
        // Read before the save below, so the status checks further down see what was stored before
        // this call, not the incoming values.
        ScreeningPlanInfoModel oldDbData = LitePal.where("planCode = ? and studentCard = ? ", inputInfo.getPlanCode(), inputInfo
                .getStudentCard()).findFirst(ScreeningPlanInfoModel.class);

        if (oldDbData != null) {
            int id = oldDbData.getId();
            // Writes the incoming values onto the existing row instead of inserting a second one,
            // so each plan and card pair keeps one row.
            inputInfo.update(id);
        } else {
            inputInfo.save();
        }

        if (diopterFlag != DIOPTER_NO_CHANGE) {
            TaskProgressModel dbTaskProgressModel = LitePal.where("planCode = ? and examineDate = ? ",
                    inputInfo.getPlanCode(), inputInfo.getDiopterExamineDate())
                    .findFirst(
                            TaskProgressModel.class);

            // The first record for this plan and date starts the row at diopter 1, vision 0.
            // Example: two new students checked on one date give 1 then 2; saving the first again,
            // now stored with status 1, leaves 2.
            if (dbTaskProgressModel == null) {
                dbTaskProgressModel = new TaskProgressModel();
                dbTaskProgressModel.setPlanCode(inputInfo.getPlanCode());
                dbTaskProgressModel.setExamineDate(inputInfo.getDiopterExamineDate());
                dbTaskProgressModel.setDiopterCount(1);
                dbTaskProgressModel.setVersionCount(0);
                dbTaskProgressModel.setUpload(false);
            } else {
                // Counts a student only the first time the diopter check is recorded (status 0 or
                // never set). A re-examination of an already checked or uploaded student leaves the
                // count alone.
                if (oldDbData == null || oldDbData.getDiopterStatus() == null || oldDbData.getDiopterStatus() == 0) {
                    int old = dbTaskProgressModel.getDiopterCount();
                    dbTaskProgressModel.setDiopterCount(++old);
                }

                // Any change to the day's results makes the row pending upload again, even when
                // the count is not raised.
                dbTaskProgressModel.setUpload(false);
            }

            dbTaskProgressModel.save();
        }

        // Same steps for vision, keyed by the vision examine date, which may pick a different
        // progress row than the diopter one.
        if (versionFlag != VERSION_NO_CHANGE) {
            TaskProgressModel dbTaskProgressModel = LitePal.where("planCode = ? and examineDate = ? ",
                    inputInfo.getPlanCode(), inputInfo.getVersionExamineDate())
                    .findFirst(
                            TaskProgressModel.class);

            if (dbTaskProgressModel == null) {
                dbTaskProgressModel = new TaskProgressModel();
                dbTaskProgressModel.setPlanCode(inputInfo.getPlanCode());
                dbTaskProgressModel.setExamineDate(inputInfo.getVersionExamineDate());
                dbTaskProgressModel.setDiopterCount(0);
                dbTaskProgressModel.setVersionCount(1);
                dbTaskProgressModel.setUpload(false);

            } else {
                if (oldDbData == null || oldDbData.getVersionStatus() == null || oldDbData.getVersionStatus() == 0) {
                    int old = dbTaskProgressModel.getVersionCount();
                    dbTaskProgressModel.setVersionCount(++old);
                }

                dbTaskProgressModel.setUpload(false);
            }
            dbTaskProgressModel.save();
        }
    }

    /**
     * Marks every checked item (1) as uploaded (2). Unchecked items (0, or never set) stay as they
     * are, so they are not mistaken for uploaded.
     */
    public static void upgradeWithUploadAll(List<ScreeningPlanInfoModel> infoList, String planCode) {
        for (ScreeningPlanInfoModel info : infoList) {
            // Null stays null and 0 stays 0; e.g. diopter 1 and vision 0 become 2 and 0.
            info.setDiopterStatus(info.getDiopterStatus() != null && info.getDiopterStatus() == 1 ? 2 : info.getDiopterStatus());
            info.setVersionStatus(info.getVersionStatus() != null && info.getVersionStatus() == 1 ? 2 : info.getVersionStatus());
            info.save();
        }

        // A blank model with only upload set; updateAll writes that one field to every progress
        // row of the plan, leaving counts and dates as they were.
        TaskProgressModel updateModel = new TaskProgressModel();
        updateModel.setUpload(true);
        updateModel.updateAll("planCode = ?", planCode);
    }
}

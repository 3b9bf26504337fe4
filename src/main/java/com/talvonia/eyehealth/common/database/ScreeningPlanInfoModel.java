/*
 * Holds one student's screening record for one plan as a LitePal row: identity and class data
 * copied from the student list, diopter readings with device and date, vision readings with
 * device, date and reason, and a status per check. ScreeningPlanInfoCrud finds the row by plan
 * code and student card, uses the statuses to decide whether progress counts go up, and moves
 * checked statuses to uploaded. Boxed fields stay null until a value is recorded.
 */
package com.talvonia.eyehealth.common.database;

import android.text.TextUtils;

import com.talvonia.eyehealth.common.entity.StuDTO;

import org.litepal.crud.LitePalSupport;

/**
 * Queries in ScreeningPlanInfoCrud name planCode and studentCard as strings, so renaming those
 * fields breaks them.
 */
public class ScreeningPlanInfoModel extends LitePalSupport {
    /**
     * 0 until the row is saved; upgradeWithSave reads it from the stored copy and passes it to
     * update(id).
     */
    private int id; // 自增主键
    /**
     * Together with studentCard forms the lookup key for one record; also the key that ties
     * records to TaskProgressModel rows and that deleteAll clears by.
     */
    private String planCode;// 计划编码
    private String clazzName; // 班级名称
    private Long clazzId; //班级id
    private String school; // 学校名称
    private String gradeName; // 年级名
    private Integer age; // 年龄
    private String studentName;// 学生姓名
    private Integer sex;// 学生性别
    private String studentCard;// 学生卡号
    private String reserve3; // 最大最小屈光度模式
    private Long birthday; //生日


    /**
     * The diopter readings are all boxed, so a missing reading stays null rather than 0.0.
     */
    private Float oneLeftDc; // 第一次检查屈光度-左柱镜
    private Float oneRightDc; // 第一次检查屈光度-右柱镜
    private Integer oneRightAxis; // 右轴位
    private Integer oneLeftAxis; // 左轴位
    private Float oneRightDs; // 右球镜
    private Float oneLeftDs; // 左球镜
    private Float oneRightSe; // 右等效球
    private Float oneLeftSe; // 左等效球
    private Float pupillaryDistance; // 瞳距
    private String oneDevicename; // 第一次设备型号
    private String oneDevicenameNo; // 第一次设备型号编号
    /**
     * Matched as an exact string against TaskProgressModel.examineDate, so two spellings of one
     * day give two progress rows.
     */
    private String diopterExamineDate; // 屈光状态筛查日期
    /**
     * upgradeWithSave treats 0 (or null) as "not yet counted" when deciding whether to bump the
     * progress counter. upgradeWithUploadAll moves 1 to 2.
     */
    private Integer diopterStatus; // 屈光度检查标识 0:未检查 1:已检查 2:已上传
    private Integer examineId; // 受检人id
    private String examinator; // 检查人
    private Float nakedVisionLeft; // 左眼裸眼视力
    private Float nakedVisionRight; //右眼裸眼视力
    private Float cvaLeft; // 左眼矫正视力
    private Float cvaRight; // 右眼矫正视力
    private Integer glasses; // 是否佩戴眼镜
    private String visionReason; // 视力未检查原因
    private String visionDeviceNo;//视力检查设备编号
    private String reserve1;//视力检查视标名称


    /**
     * Kept apart from diopterExamineDate, so the two checks of one student may count toward
     * progress rows of different days.
     */
    private String versionExamineDate; // 视力筛查日期
    /**
     * Same values and same handling as diopterStatus, checked separately.
     */
    private Integer versionStatus; // 视力检查标识 0:未检查 1:已检查 2:已上传

    private String diopterReason; //屈光度未检查原因

    /**
     * Leaves every field null, or 0 for id, for code that fills records through setters.
     */
    public ScreeningPlanInfoModel() {
    }

    /**
     * @param stuDTO 学生信息
     */
    public ScreeningPlanInfoModel(StuDTO stuDTO, String planCode) {
        this.studentCard = stuDTO.getCardNo();
        this.gradeName = stuDTO.getSchoolGrade();
        this.age = stuDTO.getAge();
        this.studentName = stuDTO.getName();
        this.sex = stuDTO.getSex();
        // planCode comes from the caller, not from stuDTO, so one student list can fill records
        // for any plan.
        this.planCode = planCode;
        this.clazzName = stuDTO.getClassName();
        this.clazzId = stuDTO.getClassId();
        this.school = stuDTO.getSchoolName();
        this.birthday = stuDTO.getBirthday();
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * Used with getStudentCard as the where arguments in upgradeWithSave.
     */
    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getStudentCard() {
        return studentCard;
    }

    public void setStudentCard(String studentCard) {
        this.studentCard = studentCard;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public Float getOneLeftDc() {
        return oneLeftDc;
    }

    public void setOneLeftDc(Float oneLeftDc) {
        this.oneLeftDc = oneLeftDc;
    }

    public Float getOneRightDc() {
        return oneRightDc;
    }

    public void setOneRightDc(Float oneRightDc) {
        this.oneRightDc = oneRightDc;
    }

    public Integer getOneRightAxis() {
        return oneRightAxis;
    }

    public void setOneRightAxis(Integer oneRightAxis) {
        this.oneRightAxis = oneRightAxis;
    }

    public Integer getOneLeftAxis() {
        return oneLeftAxis;
    }

    public void setOneLeftAxis(Integer oneLeftAxis) {
        this.oneLeftAxis = oneLeftAxis;
    }

    public Float getOneRightDs() {
        return oneRightDs;
    }

    public void setOneRightDs(Float oneRightDs) {
        this.oneRightDs = oneRightDs;
    }

    public Float getOneLeftDs() {
        return oneLeftDs;
    }

    public void setOneLeftDs(Float oneLeftDs) {
        this.oneLeftDs = oneLeftDs;
    }

    public Float getOneRightSe() {
        return oneRightSe;
    }

    public void setOneRightSe(Float oneRightSe) {
        this.oneRightSe = oneRightSe;
    }

    public Float getOneLeftSe() {
        return oneLeftSe;
    }

    public void setOneLeftSe(Float oneLeftSe) {
        this.oneLeftSe = oneLeftSe;
    }

    public Float getPupillaryDistance() {
        return pupillaryDistance;
    }

    public void setPupillaryDistance(Float pupillaryDistance) {
        this.pupillaryDistance = pupillaryDistance;
    }

    public String getOneDevicename() {
        return oneDevicename;
    }

    public void setOneDevicename(String oneDevicename) {
        this.oneDevicename = oneDevicename;
    }

    public String getOneDevicenameNo() {
        return oneDevicenameNo;
    }

    public void setOneDevicenameNo(String oneDevicenameNo) {
        this.oneDevicenameNo = oneDevicenameNo;
    }

    public Integer getExamineId() {
        return examineId;
    }

    public void setExamineId(Integer examineId) {
        this.examineId = examineId;
    }

    public String getExaminator() {
        return examinator;
    }

    public void setExaminator(String examinator) {
        this.examinator = examinator;
    }

    public Float getNakedVisionLeft() {
        return nakedVisionLeft;
    }

    public void setNakedVisionLeft(Float nakedVisionLeft) {
        this.nakedVisionLeft = nakedVisionLeft;
    }

    public Float getNakedVisionRight() {
        return nakedVisionRight;
    }

    public void setNakedVisionRight(Float nakedVisionRight) {
        this.nakedVisionRight = nakedVisionRight;
    }

    public Float getCvaLeft() {
        return cvaLeft;
    }

    public void setCvaLeft(Float cvaLeft) {
        this.cvaLeft = cvaLeft;
    }

    public Float getCvaRight() {
        return cvaRight;
    }

    public void setCvaRight(Float cvaRight) {
        this.cvaRight = cvaRight;
    }

    public Integer getGlasses() {
        return glasses;
    }

    public void setGlasses(Integer glasses) {
        this.glasses = glasses;
    }

    public String getVisionReason() {
        return visionReason;
    }

    public void setVisionReason(String visionReason) {
        this.visionReason = visionReason;
    }

    public String getVisionDeviceNo() {
        return visionDeviceNo;
    }

    public void setVisionDeviceNo(String visionDeviceNo) {
        this.visionDeviceNo = visionDeviceNo;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getDiopterExamineDate() {
        return diopterExamineDate;
    }

    public void setDiopterExamineDate(String diopterExamineDate) {
        this.diopterExamineDate = diopterExamineDate;
    }

    //屈光度未检查或未检查原因不为空时都视为未检查
    public boolean isNotTestDiopter() {
        // A filled-in reason overrides the status, so a student with status 1 but a reason still
        // counts as not tested; a status never set counts as 0.
        return diopterStatus == null || diopterStatus == 0 || !TextUtils.isEmpty(diopterReason);
    }

    /**
     * May return null; callers compare with null before unboxing, as upgradeWithSave does, since
     * comparing a null Integer with == 0 throws NullPointerException.
     */
    public Integer getDiopterStatus() {
        return diopterStatus;
    }

    /**
     * Values used in this code are 0, 1 and 2; the setter accepts any value, including null.
     */
    public void setDiopterStatus(Integer diopterStatus) {
        this.diopterStatus = diopterStatus;
    }

    /**
     * Used by upgradeWithSave to choose the progress row that the vision count goes to.
     */
    public String getVersionExamineDate() {
        return versionExamineDate;
    }

    public void setVersionExamineDate(String versionExamineDate) {
        this.versionExamineDate = versionExamineDate;
    }

    /**
     * Same null rule as getDiopterStatus.
     */
    public Integer getVersionStatus() {
        return versionStatus;
    }

    public void setVersionStatus(Integer versionStatus) {
        this.versionStatus = versionStatus;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public Long getClazzId() {
        return clazzId;
    }

    public void setClazzId(Long clazzId) {
        this.clazzId = clazzId;
    }

    public String getDiopterReason() {
        return diopterReason;
    }

    public void setDiopterReason(String diopterReason) {
        this.diopterReason = diopterReason;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Debug text; clazzName and clazzId are printed under the labels className and classId, and
     * diopterReason is left out.
     */
    @Override
    public String toString() {
        return "ScreeningPlanInfoModel{" +
                "id=" + id +
                ", className='" + clazzName + '\'' +
                ", classId=" + clazzId +
                ", school='" + school + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", age=" + age +
                ", studentName='" + studentName + '\'' +
                ", sex=" + sex +
                ", planCode='" + planCode + '\'' +
                ", studentCard='" + studentCard + '\'' +
                ", reserve3='" + reserve3 + '\'' +
                ", oneLeftDc=" + oneLeftDc +
                ", oneRightDc=" + oneRightDc +
                ", oneRightAxis=" + oneRightAxis +
                ", oneLeftAxis=" + oneLeftAxis +
                ", oneRightDs=" + oneRightDs +
                ", oneLeftDs=" + oneLeftDs +
                ", oneRightSe=" + oneRightSe +
                ", oneLeftSe=" + oneLeftSe +
                ", pupillaryDistance=" + pupillaryDistance +
                ", oneDevicename='" + oneDevicename + '\'' +
                ", oneDevicenameNo='" + oneDevicenameNo + '\'' +
                ", diopterExamineDate='" + diopterExamineDate + '\'' +
                ", diopterStatus=" + diopterStatus +
                ", examineId=" + examineId +
                ", examinator='" + examinator + '\'' +
                ", nakedVisionLeft=" + nakedVisionLeft +
                ", nakedVisionRight=" + nakedVisionRight +
                ", cvaLeft=" + cvaLeft +
                ", cvaRight=" + cvaRight +
                ", glasses=" + glasses +
                ", visionReason='" + visionReason + '\'' +
                ", visionDeviceNo='" + visionDeviceNo + '\'' +
                ", reserve1='" + reserve1 + '\'' +
                ", versionExamineDate='" + versionExamineDate + '\'' +
                ", versionStatus=" + versionStatus +
                '}';
    }
}

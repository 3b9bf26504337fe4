/*
 * Holds one student parsed from a plan's student list. Every field is a boxed type, so a value the
 * server leaves out reads as null rather than 0.
 */
package com.talvonia.eyehealth.common.entity;

/**
 * One student of a plan, as the server sends it.
 */
public class StuDTO {
    private String cardNo;
    private String schoolGrade;
    private Integer age;
    private String name;
    private Integer sex;
    private String className;
    private Long classId;
    private String schoolName;
    private Long birthday;

    public String getCardNo() {
        return cardNo;
    }

    public String getSchoolGrade() {
        return schoolGrade;
    }

    /**
     * age and sex are Integer, so unboxing a missing one into an int throws a
     * NullPointerException.
     */
    public Integer getAge() {
        return age;
    }

    public String getName() {
        return name;
    }

    public Integer getSex() {
        return sex;
    }

    public String getClassName() {
        return className;
    }

    public Long getClassId() {
        return classId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public Long getBirthday() {
        return birthday;
    }
}

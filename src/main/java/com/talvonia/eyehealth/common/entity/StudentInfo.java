package com.talvonia.eyehealth.common.entity;

/**
 * A student as the LAN server sends it for a card number (link style local), with the plan that
 * holds the student. sex: 1 boy, 2 girl.
 */
public class StudentInfo {
    private String cardNo;
    private String name;
    private int sex;
    private int age;
    private String planCode;
    private String className;
    private String schoolName;

    public String getCardNo() {
        return cardNo;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getPlanCode() {
        return planCode;
    }

    public String getClassName() {
        return className;
    }

    public String getSchoolName() {
        return schoolName;
    }
}

/*
 * Carries one refraction measurement of both eyes to the refraction/save call, filled through
 * setters and serialized by the Gson converter. The boxed fields can stay null, and Gson leaves
 * null fields out of the JSON by default, so an unset value is simply absent. toString gives the
 * right eye before the left, each as sphere/cylinder/axis.
 */
package com.talvonia.eyehealth.common.entity;

/**
 * A MoTing measurement for the server (link style local).
 */
public class MTDataVersion {
    private String cardNo;
    /**
     * DiopterScreenActivity puts a reading's ds in the myopia fields and its dc in the astigmatism
     * fields; the axial fields come from Integer.valueOf, so an axis string with a decimal point
     * fails before it gets here.
     */
    private Float mtLeftMyopiaDeg;
    private Float mtRightMyopiaDeg;
    private Float mtLeftAstigmatismDeg;
    private Float mtRightAstigmatismDeg;
    private Integer mtLeftAstigmatismAxial;
    private Integer mtRightAstigmatismAxial;
    /**
     * DiopterScreenActivity fills the name from DataCenter's current screen machine and the number
     * from its device type.
     */
    private String mtDeviceName;
    private String mtDeviceNo;

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setMtLeftMyopiaDeg(Float mtLeftMyopiaDeg) {
        this.mtLeftMyopiaDeg = mtLeftMyopiaDeg;
    }

    public void setMtRightMyopiaDeg(Float mtRightMyopiaDeg) {
        this.mtRightMyopiaDeg = mtRightMyopiaDeg;
    }

    public void setMtLeftAstigmatismDeg(Float mtLeftAstigmatismDeg) {
        this.mtLeftAstigmatismDeg = mtLeftAstigmatismDeg;
    }

    public void setMtRightAstigmatismDeg(Float mtRightAstigmatismDeg) {
        this.mtRightAstigmatismDeg = mtRightAstigmatismDeg;
    }

    public void setMtLeftAstigmatismAxial(Integer mtLeftAstigmatismAxial) {
        this.mtLeftAstigmatismAxial = mtLeftAstigmatismAxial;
    }

    public void setMtRightAstigmatismAxial(Integer mtRightAstigmatismAxial) {
        this.mtRightAstigmatismAxial = mtRightAstigmatismAxial;
    }

    public void setMtDeviceName(String mtDeviceName) {
        this.mtDeviceName = mtDeviceName;
    }

    public void setMtDeviceNo(String mtDeviceNo) {
        this.mtDeviceNo = mtDeviceNo;
    }

    @Override
    public String toString() {
        return "MTDataVersion{cardNo='" + cardNo + "', right=" + mtRightMyopiaDeg + "/" + mtRightAstigmatismDeg + "/"
                + mtRightAstigmatismAxial + ", left=" + mtLeftMyopiaDeg + "/" + mtLeftAstigmatismDeg + "/"
                + mtLeftAstigmatismAxial + ", device=" + mtDeviceName + " " + mtDeviceNo + "}";
    }
}

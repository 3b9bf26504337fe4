/*
 * Builds the body of the physique/commit call. The constructor fixes the check type, plan and
 * student card, each tooth setter stores the mark of one tooth, and the count and joined list are
 * set on their own. Gson uses field names as they stand, so each field name is the JSON key the
 * server reads, and renaming a field changes the request. Nothing ties sick_tooth_num or sickTooth
 * to the tooth fields, so the caller keeps all three in step.
 */
package com.talvonia.eyehealth.common.entity;

/**
 * One physique check as the server takes it: type 4 is the caries check. Each tooth field holds
 * the mark of that tooth, named from the student's side (topright = 11 to 18, topleft = 21 to 28,
 * bottomleft = 31 to 38, bottomright = 41 to 48); baby teeth use the same numbers. Unmarked teeth
 * stay null and are left out of the JSON.
 */
public class PhysiqueEntity {
    /**
     * type, planCode and cardNo are set only by the constructor and have no setters, so a
     * different check or student needs a new instance.
     */
    private int type;
    private String planCode;
    private String cardNo;
    /** How many teeth are marked. */
    private int sick_tooth_num;
    /** The marks of all marked teeth, comma-joined. */
    private String sickTooth;
    /**
     * Baby teeth go only to position 5 of each quadrant, so a quadrant has five baby fields
     * against eight permanent ones; the upper right, for example, has baby 11 to 15 and permanent
     * 11 to 18.
     */
    private String toprightBabytooth11, toprightBabytooth12, toprightBabytooth13, toprightBabytooth14, toprightBabytooth15;
    /**
     * Permanent teeth of the upper right, 11 to 18, where 16 to 18 have no baby counterpart.
     */
    private String toprightPermanentTooth11, toprightPermanentTooth12, toprightPermanentTooth13, toprightPermanentTooth14, toprightPermanentTooth15, toprightPermanentTooth16, toprightPermanentTooth17, toprightPermanentTooth18;
    /**
     * Lower-right baby teeth, 41 to 45: the quadrant digit is 4 and the second digit counts
     * outward from the middle.
     */
    private String bottomrightBabytooth41, bottomrightBabytooth42, bottomrightBabytooth43, bottomrightBabytooth44, bottomrightBabytooth45;
    /**
     * Lower-right permanent teeth, 41 to 48.
     */
    private String bottomrightPermanentTooth41, bottomrightPermanentTooth42, bottomrightPermanentTooth43, bottomrightPermanentTooth44, bottomrightPermanentTooth45, bottomrightPermanentTooth46, bottomrightPermanentTooth47, bottomrightPermanentTooth48;
    /**
     * Upper-left baby teeth, 21 to 25.
     */
    private String topleftBabytooth21, topleftBabytooth22, topleftBabytooth23, topleftBabytooth24, topleftBabytooth25;
    /**
     * Upper-left permanent teeth, 21 to 28.
     */
    private String topleftPermanentTooth21, topleftPermanentTooth22, topleftPermanentTooth23, topleftPermanentTooth24, topleftPermanentTooth25, topleftPermanentTooth26, topleftPermanentTooth27, topleftPermanentTooth28;
    /**
     * Lower-left baby teeth, 31 to 35.
     */
    private String bottomleftBabytooth31, bottomleftBabytooth32, bottomleftBabytooth33, bottomleftBabytooth34, bottomleftBabytooth35;
    /**
     * Lower-left permanent teeth, 31 to 38. With the other quadrants this gives 20 baby and 32
     * permanent fields.
     */
    private String bottomleftPermanentTooth31, bottomleftPermanentTooth32, bottomleftPermanentTooth33, bottomleftPermanentTooth34, bottomleftPermanentTooth35, bottomleftPermanentTooth36, bottomleftPermanentTooth37, bottomleftPermanentTooth38;

    /**
     * The tooth fields start null, so an entity built here and sent at once carries only type,
     * planCode, cardNo, a count of 0 and no sickTooth.
     */
    public PhysiqueEntity(int type, String planCode, String cardNo) {
        this.type = type;
        this.planCode = planCode;
        this.cardNo = cardNo;
    }

    /**
     * An int field starts at 0, so an entity whose count is never set reports no marked teeth even
     * if tooth fields are filled.
     */
    public void setSick_tooth_num(int sick_tooth_num) {
        this.sick_tooth_num = sick_tooth_num;
    }

    /**
     * Not built from the tooth fields: marking teeth 16 and 36, for example, takes both tooth
     * setters plus a count of 2 here and a two-part joined string in this setter.
     */
    public void setSickTooth(String sickTooth) {
        this.sickTooth = sickTooth;
    }

    /**
     * Setters for the upper-right baby teeth. Each only stores the mark, and passing null clears
     * it, so that tooth drops out of the JSON again.
     */
    public void setToprightBabytooth11(String toprightBabytooth11) {
        this.toprightBabytooth11 = toprightBabytooth11;
    }

    public void setToprightBabytooth12(String toprightBabytooth12) {
        this.toprightBabytooth12 = toprightBabytooth12;
    }

    public void setToprightBabytooth13(String toprightBabytooth13) {
        this.toprightBabytooth13 = toprightBabytooth13;
    }

    public void setToprightBabytooth14(String toprightBabytooth14) {
        this.toprightBabytooth14 = toprightBabytooth14;
    }

    public void setToprightBabytooth15(String toprightBabytooth15) {
        this.toprightBabytooth15 = toprightBabytooth15;
    }

    /**
     * Upper-right permanent setters. The same number in the baby and permanent fields are separate
     * keys, so a tooth marked through the wrong setter goes to the other key.
     */
    public void setToprightPermanentTooth11(String toprightPermanentTooth11) {
        this.toprightPermanentTooth11 = toprightPermanentTooth11;
    }

    public void setToprightPermanentTooth12(String toprightPermanentTooth12) {
        this.toprightPermanentTooth12 = toprightPermanentTooth12;
    }

    public void setToprightPermanentTooth13(String toprightPermanentTooth13) {
        this.toprightPermanentTooth13 = toprightPermanentTooth13;
    }

    public void setToprightPermanentTooth14(String toprightPermanentTooth14) {
        this.toprightPermanentTooth14 = toprightPermanentTooth14;
    }

    public void setToprightPermanentTooth15(String toprightPermanentTooth15) {
        this.toprightPermanentTooth15 = toprightPermanentTooth15;
    }

    public void setToprightPermanentTooth16(String toprightPermanentTooth16) {
        this.toprightPermanentTooth16 = toprightPermanentTooth16;
    }

    public void setToprightPermanentTooth17(String toprightPermanentTooth17) {
        this.toprightPermanentTooth17 = toprightPermanentTooth17;
    }

    public void setToprightPermanentTooth18(String toprightPermanentTooth18) {
        this.toprightPermanentTooth18 = toprightPermanentTooth18;
    }

    /**
     * Lower-right baby setters, 41 to 45.
     */
    public void setBottomrightBabytooth41(String bottomrightBabytooth41) {
        this.bottomrightBabytooth41 = bottomrightBabytooth41;
    }

    public void setBottomrightBabytooth42(String bottomrightBabytooth42) {
        this.bottomrightBabytooth42 = bottomrightBabytooth42;
    }

    public void setBottomrightBabytooth43(String bottomrightBabytooth43) {
        this.bottomrightBabytooth43 = bottomrightBabytooth43;
    }

    public void setBottomrightBabytooth44(String bottomrightBabytooth44) {
        this.bottomrightBabytooth44 = bottomrightBabytooth44;
    }

    public void setBottomrightBabytooth45(String bottomrightBabytooth45) {
        this.bottomrightBabytooth45 = bottomrightBabytooth45;
    }

    /**
     * Lower-right permanent setters, 41 to 48.
     */
    public void setBottomrightPermanentTooth41(String bottomrightPermanentTooth41) {
        this.bottomrightPermanentTooth41 = bottomrightPermanentTooth41;
    }

    public void setBottomrightPermanentTooth42(String bottomrightPermanentTooth42) {
        this.bottomrightPermanentTooth42 = bottomrightPermanentTooth42;
    }

    public void setBottomrightPermanentTooth43(String bottomrightPermanentTooth43) {
        this.bottomrightPermanentTooth43 = bottomrightPermanentTooth43;
    }

    public void setBottomrightPermanentTooth44(String bottomrightPermanentTooth44) {
        this.bottomrightPermanentTooth44 = bottomrightPermanentTooth44;
    }

    public void setBottomrightPermanentTooth45(String bottomrightPermanentTooth45) {
        this.bottomrightPermanentTooth45 = bottomrightPermanentTooth45;
    }

    public void setBottomrightPermanentTooth46(String bottomrightPermanentTooth46) {
        this.bottomrightPermanentTooth46 = bottomrightPermanentTooth46;
    }

    public void setBottomrightPermanentTooth47(String bottomrightPermanentTooth47) {
        this.bottomrightPermanentTooth47 = bottomrightPermanentTooth47;
    }

    public void setBottomrightPermanentTooth48(String bottomrightPermanentTooth48) {
        this.bottomrightPermanentTooth48 = bottomrightPermanentTooth48;
    }

    /**
     * Upper-left baby setters, 21 to 25.
     */
    public void setTopleftBabytooth21(String topleftBabytooth21) {
        this.topleftBabytooth21 = topleftBabytooth21;
    }

    public void setTopleftBabytooth22(String topleftBabytooth22) {
        this.topleftBabytooth22 = topleftBabytooth22;
    }

    public void setTopleftBabytooth23(String topleftBabytooth23) {
        this.topleftBabytooth23 = topleftBabytooth23;
    }

    public void setTopleftBabytooth24(String topleftBabytooth24) {
        this.topleftBabytooth24 = topleftBabytooth24;
    }

    public void setTopleftBabytooth25(String topleftBabytooth25) {
        this.topleftBabytooth25 = topleftBabytooth25;
    }

    /**
     * Upper-left permanent setters, 21 to 28.
     */
    public void setTopleftPermanentTooth21(String topleftPermanentTooth21) {
        this.topleftPermanentTooth21 = topleftPermanentTooth21;
    }

    public void setTopleftPermanentTooth22(String topleftPermanentTooth22) {
        this.topleftPermanentTooth22 = topleftPermanentTooth22;
    }

    public void setTopleftPermanentTooth23(String topleftPermanentTooth23) {
        this.topleftPermanentTooth23 = topleftPermanentTooth23;
    }

    public void setTopleftPermanentTooth24(String topleftPermanentTooth24) {
        this.topleftPermanentTooth24 = topleftPermanentTooth24;
    }

    public void setTopleftPermanentTooth25(String topleftPermanentTooth25) {
        this.topleftPermanentTooth25 = topleftPermanentTooth25;
    }

    public void setTopleftPermanentTooth26(String topleftPermanentTooth26) {
        this.topleftPermanentTooth26 = topleftPermanentTooth26;
    }

    public void setTopleftPermanentTooth27(String topleftPermanentTooth27) {
        this.topleftPermanentTooth27 = topleftPermanentTooth27;
    }

    public void setTopleftPermanentTooth28(String topleftPermanentTooth28) {
        this.topleftPermanentTooth28 = topleftPermanentTooth28;
    }

    /**
     * Lower-left baby setters, 31 to 35.
     */
    public void setBottomleftBabytooth31(String bottomleftBabytooth31) {
        this.bottomleftBabytooth31 = bottomleftBabytooth31;
    }

    public void setBottomleftBabytooth32(String bottomleftBabytooth32) {
        this.bottomleftBabytooth32 = bottomleftBabytooth32;
    }

    public void setBottomleftBabytooth33(String bottomleftBabytooth33) {
        this.bottomleftBabytooth33 = bottomleftBabytooth33;
    }

    public void setBottomleftBabytooth34(String bottomleftBabytooth34) {
        this.bottomleftBabytooth34 = bottomleftBabytooth34;
    }

    public void setBottomleftBabytooth35(String bottomleftBabytooth35) {
        this.bottomleftBabytooth35 = bottomleftBabytooth35;
    }

    /**
     * Lower-left permanent setters, 31 to 38. They end the tooth setters; a tooth with no setter
     * cannot be sent.
     */
    public void setBottomleftPermanentTooth31(String bottomleftPermanentTooth31) {
        this.bottomleftPermanentTooth31 = bottomleftPermanentTooth31;
    }

    public void setBottomleftPermanentTooth32(String bottomleftPermanentTooth32) {
        this.bottomleftPermanentTooth32 = bottomleftPermanentTooth32;
    }

    public void setBottomleftPermanentTooth33(String bottomleftPermanentTooth33) {
        this.bottomleftPermanentTooth33 = bottomleftPermanentTooth33;
    }

    public void setBottomleftPermanentTooth34(String bottomleftPermanentTooth34) {
        this.bottomleftPermanentTooth34 = bottomleftPermanentTooth34;
    }

    public void setBottomleftPermanentTooth35(String bottomleftPermanentTooth35) {
        this.bottomleftPermanentTooth35 = bottomleftPermanentTooth35;
    }

    public void setBottomleftPermanentTooth36(String bottomleftPermanentTooth36) {
        this.bottomleftPermanentTooth36 = bottomleftPermanentTooth36;
    }

    public void setBottomleftPermanentTooth37(String bottomleftPermanentTooth37) {
        this.bottomleftPermanentTooth37 = bottomleftPermanentTooth37;
    }

    public void setBottomleftPermanentTooth38(String bottomleftPermanentTooth38) {
        this.bottomleftPermanentTooth38 = bottomleftPermanentTooth38;
    }
}

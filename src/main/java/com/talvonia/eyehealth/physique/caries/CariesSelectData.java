package com.talvonia.eyehealth.physique.caries;

/**
 * One tooth cell of the caries screen. type: 0 none, 1 D (decayed), 2 M (missing), 3 F (filled).
 * A hidden cell (visibility false) holds the place of a baby tooth that does not exist.
 */
public class CariesSelectData {
    /**
     * The cell's label per type: upper case for permanent teeth, lower case for baby teeth (DMFT
     * and dmft).
     */
    private static final String[] TAGS = {"", "D", "M", "F"};
    /**
     * What is sent per type: 龋 decayed, 失 missing, 补 filled.
     */
    private static final String[] TYPE_STRS = {"", "龋", "失", "补"};

    private int toothNumber;
    private boolean visibility;
    private boolean isBaby;
    private boolean selected;
    private int type;

    public CariesSelectData(int toothNumber, boolean visibility, boolean isBaby) {
        this.toothNumber = toothNumber;
        this.visibility = visibility;
        this.isBaby = isBaby;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeTag() {
        return isBaby ? TAGS[type].toLowerCase() : TAGS[type];
    }

    public String getTypeStr() {
        return TYPE_STRS[type];
    }
}

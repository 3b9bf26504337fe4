package com.talvonia.eyehealth.common.entity;

/**
 * A screening plan: its description and its students (JSON list, gzip then Base64).
 */
public class PlanBaseInfo {
    private ScreeningBody screeningBody;
    private String studentBody;

    public ScreeningBody getScreeningBody() {
        return screeningBody;
    }

    public String getStudentBody() {
        return studentBody;
    }

    public static class ScreeningBody {
        private String planName;

        public String getPlanName() {
            return planName;
        }
    }
}

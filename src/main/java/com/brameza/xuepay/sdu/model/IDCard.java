/*
 * Model for the ID card and liveness answer. Gson fills it by reflection, so there is no
 * constructor. The field names must match the JSON keys; renaming a field silently leaves it at
 * its default. Only the fields the answer carries get values: absent numbers stay 0 and absent
 * objects stay null.
 */
package com.brameza.xuepay.sdu.model;

/**
 * The ID card and liveness service's answer, read with Gson: code 1000 is success; side is
 * "front" or "back"; id names the uploaded image; verification_score is the face match score.
 */
public class IDCard extends BaseModel {
    private static final long serialVersionUID = 1L;

    private int code;
    private String id;
    private String side;
    /**
     * Stays 0.0 in answers without a face match, e.g. card reads.
     */
    private double verification_score;
    /**
     * Null when the answer has no "info" object, so check it before calling the Info getters.
     */
    private Info info;

    public int getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getSide() {
        return side;
    }

    public double getVerification_score() {
        return verification_score;
    }

    public Info getInfo() {
        return info;
    }

    /** What was read from the card: the front gives name, gender and number, the back the rest. */
    public static class Info extends BaseModel {
        private static final long serialVersionUID = 1L;

        private String name;
        private String gender;
        private String number;
        private String authority;
        private String timelimit;

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getNumber() {
            return number;
        }

        public String getAuthority() {
            return authority;
        }

        public String getTimelimit() {
            return timelimit;
        }
    }
}

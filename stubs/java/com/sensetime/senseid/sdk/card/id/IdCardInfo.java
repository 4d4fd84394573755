// Stand-in for the SenseTime ID card SDK's IdCardInfo (not served on Maven Central).
package com.sensetime.senseid.sdk.card.id;

/** The fields read from an ID card and the card's images as ARGB pixels. */
public class IdCardInfo {
    /**
     * No constructor or setter fills these fields, so every getter of this stub returns null,
     * while the SDK's scanner fills them from the card it reads.
     */
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String number;
    private String authority;
    private String timeLimit;
    private int[] frontImage;
    private int[] backImage;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getNation() {
        return nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getAuthority() {
        return authority;
    }

    public String getTimeLimit() {
        return timeLimit;
    }

    public int[] getFrontImage() {
        return frontImage;
    }

    public int[] getBackImage() {
        return backImage;
    }
}

/*
 * Holds one notification's source, texts and vibration mode as mutable fields, and derives the
 * category the watch files it under from the source alone. Each field but vibrateMode starts null;
 * vibrateMode starts as MOTOR_DISABLE, so the watch stays silent unless a mode is set.
 */
package com.jalvero.blesdk.protocol.model;

import com.jalvero.blesdk.core.model.VibrateMode;

/**
 * One notification for the watch: its source, the texts and whether the watch vibrates.
 */
public class NotiData {

    /** How the watch files the notification; the ordinal is sent. */
    public enum Category {
        /**
         * The ordinal is the value sent, so OTHER is 0 and SCHEDULE is 6; reordering these
         * constants changes what the watch receives.
         */
        OTHER,
        INCOMING_CALL,
        CALL_END,
        MESSAGE,
        SOCIAL,
        EMAIL,
        SCHEDULE
    }

    private AppType appType;
    private String title;
    private String text;
    private String subText;
    private String extraText;
    private VibrateMode vibrateMode = VibrateMode.MOTOR_DISABLE;

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The main text; setContent and setText set the same field. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setContent(String content) {
        this.text = content;
    }

    public String getContent() {
        return text;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public VibrateMode getVibrateMode() {
        return vibrateMode;
    }

    public void setVibrateMode(VibrateMode vibrateMode) {
        this.vibrateMode = vibrateMode;
    }

    /**
     * For example, WHATSAPP has no case of its own and falls to the default, giving SOCIAL, while
     * PHONE_HANGUP gives CALL_END.
     */
    public Category getCategory() {
        // A null source is filed as OTHER here, because a switch on a null enum throws
        // NullPointerException.
        if (appType == null) {
            return Category.OTHER;
        }
        switch (appType) {
            case PHONE_CALL:
                return Category.INCOMING_CALL;
            case PHONE_HANGUP:
            case ANSWER:
            case NOT_ANSWER:
                return Category.CALL_END;
            case SMS:
                return Category.MESSAGE;
            case EMAIL:
                return Category.EMAIL;
            case CALENDAR:
                return Category.SCHEDULE;
            // Listed so these two sources skip the SOCIAL default; any AppType without its own
            // case is filed as SOCIAL.
            case INBODY:
            case BRAVIMEX:
                return Category.OTHER;
            default:
                return Category.SOCIAL;
        }
    }
}

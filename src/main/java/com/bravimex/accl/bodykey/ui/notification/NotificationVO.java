/*
 * Public string fields for one notice's date, message, type, member counts, and challenge, team
 * and nick names.
 */
package com.bravimex.accl.bodykey.ui.notification;

public class NotificationVO {
    public String NoticeDate;
    public String NoticeMessage;
    public String NoticeType;
    public String MemberCount;
    public String MemberTotalCount;
    public String ChallengeName;
    public String TeamName;
    public String NickName;

}

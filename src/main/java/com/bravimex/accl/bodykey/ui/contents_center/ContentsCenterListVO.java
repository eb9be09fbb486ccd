/*
 * Holds one content item as Gson parses it from the list response's Data array, with fields
 * matched to JSON keys by name.
 */
package com.bravimex.accl.bodykey.ui.contents_center;

public class ContentsCenterListVO {

    public String ContentsID;
    public String ContentsType;
    public String Image;
    public String Summary;
    public String Title;
    public String Contents;
    public String Video;
    public String RegDate;

    public boolean IsNext;
}

/*
 * Holds a watch firmware reply: a success flag, error text, and a Data block with the latest
 * version, a download URL and the essential-update value kept as text.
 */
package com.bravimex.accl.bodykey.ui.setting.vo;

public class InBodyWATCHFirmwareModel {
    public boolean IsSuccess;
    public String ErrorMsg;
    public Data Data;

    public class Data {
        public String LastestVersion;

        public String DownloadUrl;

        public String IsEssentialUpdate;
    }
}

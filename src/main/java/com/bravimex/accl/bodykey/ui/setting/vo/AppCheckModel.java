/*
 * Holds an app check reply: a success flag, error text, and a Data block with version strings, a
 * URL and a force-update flag.
 */
package com.bravimex.accl.bodykey.ui.setting.vo;

public class AppCheckModel {
    public boolean IsSuccess;
    public String ErrorMsg;
    public Data Data;
    public class Data {
        public String Exe_Ver;
        public String Food_Ver;
        public String Url;
        public String LastVer;
        public boolean IsForceUpdate;
    }
}

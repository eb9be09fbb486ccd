/*
 * Gson target for one member row, whose field names match the JSON keys. It is Serializable so it
 * can travel as the MEMBER_DATA intent extra.
 */
package com.bravimex.accl.bodykey.ui.my_member_list;

import java.io.Serializable;

public class MyMemberVO implements Serializable {
    private static final long serialVersionUID = -7015773752268279401L;

    public String UID;
    public String Name;
    public String Gender;
    public String Height;
    public String Age;
    public String ProfileImage;
    public String InBodyTestDay;
    public String Note;
    public boolean IsNext;
}

/*
 * Serializable record of one body measurement with every value held as a string;
 * MemberInBodyFragment and MemberInBodyListAdapter parse Datetime and WT themselves.
 */
package com.bravimex.accl.bodykey.ui.my_member_report;

import java.io.Serializable;

public class InBodyDataVO implements Serializable {
    private static final long serialVersionUID = 298149710165915665L;

    public String Datetime;
    public String EQUIP;
    public String WT;
    public String Pbf;
    public String SMM;
    public String BFM;
    public String Bmi;
    public boolean IsSelected;
}

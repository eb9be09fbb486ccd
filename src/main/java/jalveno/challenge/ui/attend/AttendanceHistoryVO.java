/*
 * Holds one entry of the attendance history; Gson fills its public fields by matching them to the
 * JSON key names.
 */
package jalveno.challenge.ui.attend;

import java.io.Serializable;

public class AttendanceHistoryVO implements Serializable{
    private static final long serialVersionUID = 6019620590362604782L;
    public String Type;
    public String AttendanceDay;
    public String StandardDay;
    public String IsComplete;
    public String Week;
    
}

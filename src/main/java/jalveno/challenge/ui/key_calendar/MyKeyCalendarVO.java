package jalveno.challenge.ui.key_calendar;

import java.io.Serializable;

/**
 * One key gain or loss: its date (yyyy-MM-dd), what it was for and the number of keys (text).
 */
public class MyKeyCalendarVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String RegDate;
    public String Contents;
    public String GainKey;
}

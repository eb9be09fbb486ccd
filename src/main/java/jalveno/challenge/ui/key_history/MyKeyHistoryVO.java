/*
 * One month group built by MyKeyHistoryAdapter.updateData: its display label, its summed point
 * total, and the records it contains.
 */
package jalveno.challenge.ui.key_history;

import jalveno.challenge.ui.key_calendar.MyKeyCalendarVO;

import java.io.Serializable;
import java.util.ArrayList;

public class MyKeyHistoryVO implements Serializable {
    private static final long serialVersionUID = 354603223241554192L;

    public String YearMonth;
    public int TotalKey;
    public ArrayList<MyKeyCalendarVO> KeyList;
}

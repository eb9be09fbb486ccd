/*
 * Schedules and cancels broadcasts to AlarmReceiver through the system AlarmManager, keyed by
 * request code: 11–16 for the meal and snack reminders, 17 for the in-lab alarm, 0 for a one-shot
 * in-lab reminder, and 20 for the timer. The check...FromSettings methods read on/off flags and
 * "HH:mm" times from NemoPreferManager and hand them to initAlarmData, which either cancels the
 * code or calls SetAlarm for a daily repeat. Cancelling works because PendingIntent.getBroadcast
 * with the same context, code and receiver class matches the one registered earlier; intent extras
 * do not take part in that match.
 */
package com.bravimex.accl.bodykey.alarm;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

public class AlarmSetManager {
    /**
     * Each meal slot pairs a use flag with a time string and falls back to the given default time
     * when the stored time cannot be parsed.
     */
    public static void checkFoodAlarmFromSettings(Context context) {
        String useFoodBreak = NemoPreferManager.getUseAlarmBreakfast(context);
        String useFoodLunch = NemoPreferManager.getUseAlarmLunch(context);
        String useFoodDinner = NemoPreferManager.getUseAlarmDinner(context);
        String useFoodSnack1 = NemoPreferManager.getUseAlarmSnack1(context);
        String useFoodSnack2 = NemoPreferManager.getUseAlarmSnack2(context);
        String useFoodSnack3 = NemoPreferManager.getUseAlarmSnack3(context);
        String timeFoodBreak = NemoPreferManager.getAlarmBreakfast(context);
        String timeFoodLunch = NemoPreferManager.getAlarmLunch(context);
        String timeFoodDinner = NemoPreferManager.getAlarmDinner(context);
        String timeFoodSnack1 = NemoPreferManager.getAlarmSnack1(context);
        String timeFoodSnack2 = NemoPreferManager.getAlarmSnack2(context);
        String timeFoodSnack3 = NemoPreferManager.getAlarmSnack3(context);

        initAlarmData(context, 11, useFoodBreak, timeFoodBreak, "07:30");
        initAlarmData(context, 12, useFoodLunch, timeFoodLunch, "12:00");
        initAlarmData(context, 13, useFoodDinner, timeFoodDinner, "12:00");
        initAlarmData(context, 14, useFoodSnack1, timeFoodSnack1, "10:30");
        initAlarmData(context, 15, useFoodSnack2, timeFoodSnack2, "15:30");
        initAlarmData(context, 16, useFoodSnack3, timeFoodSnack3, "20:30");
    }

    public static void checkInLabAlarmFromSettings(Context context) {
        String useInLab = NemoPreferManager.getUseAlarmInLab(context);
        String timeInLab = NemoPreferManager.getAlarmInLab(context);

        initAlarmData(context, 17, useInLab, timeInLab, "07:45");
    }

    /**
     * Schedules a single reminder only when both a stored date-time and an in-lab status are
     * present. Otherwise it cancels code 0, so clearing either preference also clears the
     * reminder.
     */
    public static void checkInLabRemindAlarmFromSettings(Context context) {
        String strDate = NemoPreferManager.getInLabRemindDateTime(context);
        String inLabStatus = NemoPreferManager.getUseInLab(context);

        if (!strDate.isEmpty() && !inLabStatus.isEmpty()) {
            Date date = CommonFc.ConvertDateFromString(strDate);
            SetAlarmWithDateTime(context, 0, date);
        } else {
            CancelAlarm(context, 0);
        }
    }

    /**
     * An alarm is scheduled only when a user id exists and status is exactly "true"; any other
     * status, including "TRUE", cancels it. A null or empty strTime with status "true" does
     * nothing, leaving any earlier alarm for that code in place. For "07:30" the split gives hour
     * 7 and minute 30. For "7" the second index is out of bounds, and for "ab:cd" parseInt throws;
     * both fall back to strDefaultTime, which is parsed without a guard.
     */
    public static void initAlarmData(Context context, int nCode, String status, String strTime, String strDefaultTime) {
        String uid = NemoPreferManager.getMyUID(context);
        if (uid == null || uid.isEmpty()
                || status == null || status.isEmpty() || !"true".equals(status.toString())) {
            CancelAlarm(context, nCode);
        } else {
            if (strTime != null && !strTime.isEmpty()) {
                int nHour = 0;
                int nMin = 0;

                try {
                    String strOnlyTime[] = strTime.split(":");
                    nHour = Integer.parseInt(strOnlyTime[0]);
                    nMin = Integer.parseInt(strOnlyTime[1]);
                } catch (Exception e) {
                    String strOnlyTime[] = strDefaultTime.split(":");
                    nHour = Integer.parseInt(strOnlyTime[0]);
                    nMin = Integer.parseInt(strOnlyTime[1]);
                }

                SetAlarm(context, nCode, nHour, nMin);
            }
        }
    }

    /**
     * Building the PendingIntent with flags 0 makes one if none exists, so this call is valid even
     * when nothing was scheduled for the code.
     */
    public static void CancelAlarm(Context context, int nRequestCode) {
        PendingIntent sender = PendingIntent.getBroadcast(context, nRequestCode, new Intent(context, AlarmReceiver.class), 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    public static void SetAlarm(Context context, int nRequestCode, int nHour, int nMin) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("nRequestCode", nRequestCode);
        // FLAG_CANCEL_CURRENT replaces any pending intent for this code, so the new nRequestCode
        // extra takes effect.
        PendingIntent sender = PendingIntent.getBroadcast(context, nRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        // If the time has already passed today, schedule for tomorrow; each alarm gets its own second offset
        if (calendar.get(Calendar.HOUR_OF_DAY) >= nHour
                && (!(calendar.get(Calendar.HOUR_OF_DAY) == nHour) || calendar.get(Calendar.MINUTE) >= nMin)) {

            // DATE + 1 relies on the lenient Calendar to roll over month and year ends, for
            // example the 31st to the 1st of the next month. The six-argument set leaves
            // MILLISECOND at the current value. A code outside 11–17 matches no branch, so the
            // calendar keeps the current instant.
            if (nRequestCode == 11) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, nHour,
                        nMin, 0);
            } else if (nRequestCode == 12) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, nHour,
                        nMin, 5);
            } else if (nRequestCode == 13) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, nHour,
                        nMin, 15);
            } else if (nRequestCode == 14) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, nHour,
                        nMin, 31);
            } else if (nRequestCode == 15) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, nHour,
                        nMin, 32);
            } else if (nRequestCode == 16) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, nHour,
                        nMin, 33);
            } else if (nRequestCode == 17) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, nHour,
                        nMin, 10);
            }

        } else {
            // The seconds per code are the same in both branches (11→0, 12→5, 13→15, 14→31, 15→32,
            // 16→33, 17→10), so a slot fires at the same second each day.
            if (nRequestCode == 11) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nHour, nMin, 0);
            } else if (nRequestCode == 12) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nHour, nMin, 5);
            } else if (nRequestCode == 13) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nHour, nMin, 15);
            } else if (nRequestCode == 14) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nHour, nMin, 31);
            } else if (nRequestCode == 15) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nHour, nMin, 32);
            } else if (nRequestCode == 16) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nHour, nMin, 33);
            } else if (nRequestCode == 17) {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), nHour, nMin, 10);
            }
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long interval = AlarmManager.INTERVAL_DAY;

        // The first trigger is the computed instant, and the alarm then repeats every INTERVAL_DAY
        // with RTC_WAKEUP, which uses wall-clock time and wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, sender);
    }

    /**
     * One-shot alarm at the exact instant of date. With flags 0, an existing pending intent for
     * the code is reused, including its extras.
     */
    public static void SetAlarmWithDateTime(Context context, int nRequestCode, Date date) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("nRequestCode", nRequestCode);
        PendingIntent sender = PendingIntent.getBroadcast(context, nRequestCode, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * The PendingIntent code is fixed at 20 whatever nRequestCode is, so a new timer replaces any
     * earlier pending one. FLAG_UPDATE_CURRENT writes the latest nRequestCode into the extra. For
     * example, nMin = 30 called at 10:00 fires at 10:30.
     */
    public static void SetTimer(Context context, int nRequestCode, int nMin) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("nRequestCode", nRequestCode);
        PendingIntent sender = PendingIntent.getBroadcast(context, 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, nMin);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
}

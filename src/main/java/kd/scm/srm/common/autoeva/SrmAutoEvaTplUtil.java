/*
 * Works out the first scheduled run date of an automatic evaluation template that falls on or
 * after the entity's effectivedate. The repeat unit picks the rule: "4" steps through quarters
 * from April 1, "1" anchors on a fixed month and day and steps by years, and any other unit
 * anchors on the effective month and steps by months. Day codes 32, 33 and 34 mean the last,
 * second-to-last and third-to-last day of a month. Unfilled settings give null.
 */
package kd.scm.srm.common.autoeva;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.KDDateUtils;

/**
 * 自动评估模板Util
 */
public class SrmAutoEvaTplUtil {

    public static Date getStartTime(DynamicObject dataEntity) {
        Date effectivedate = dataEntity.getDate("effectivedate");
        if (effectivedate == null){
            return null;
        }
        // Formatting and re-parsing yields a separate Date cut to whole seconds, so the setDate
        // and setMonth calls below change that copy and not effectivedate, which the loops still
        // compare against.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(effectivedate);
        Date tempdate = KDDateUtils.parseDateTime(dateStr);
        if( effectivedate == null ){
            return null;
        }
        int execmonth = dataEntity.getInt("execmonth");
        int execday = dataEntity.getInt("execday");
        int exectime = dataEntity.getInt("exectime");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tempdate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        String repeatunit = dataEntity.getString("repeatunit");

        Date date = null;
        // Quarterly: start at April 1 of the effective year and add three months until the date is
        // no longer before effectivedate; an effective date of May 10 gives July 1, one of
        // February 3 gives April 1.
        if ("4".equals(repeatunit)) {
            String timestr = year + "-4-1";
            date = KDDateUtils.parseDate(timestr);
            while (effectivedate.after(date)) {
                date = KDDateUtils.addMonths(date, 3);
            }
            return date;
        }
        if ("1".equals(repeatunit)) {
            // A zero month or day, or an exectime of -1, means the schedule is not filled in; the
            // yearly unit needs all three, other units only day and time.
            if (execmonth == 0L || execday == 0L || exectime == -1L) {
                return null;
            }
        } else if (execday == 0L || exectime == -1L){
            return null;
        }

        if (!"1".equals(repeatunit)) {
            execmonth = month + 1;
        } else {
            // Day 1 first, so a day 31 does not roll the execution month into the next one.
            tempdate.setDate(1);
            tempdate.setMonth(execmonth-1);
            calendar.setTime(tempdate);
        }
        // The month length comes from calendar, which holds the effective month, or the chosen
        // execution month for the yearly unit.
        if (execday == 32 || execday == 33 || execday == 34){
            // 如果是月末几天, 获取执行月对应的日期
            int actualMaximum = calendar.getActualMaximum(Calendar.DATE);
            if (execday == 33) {
                actualMaximum = actualMaximum - 1;
            }else if (execday == 34){
                actualMaximum = actualMaximum - 2;
            }
            String timestr = year + "-" + execmonth + "-" + actualMaximum;
            date = KDDateUtils.parseDate(timestr);
        }else {
            String timestr = year + "-" + execmonth + "-" + execday;
            date = KDDateUtils.parseDate(timestr);
        }
        while (effectivedate.after(date)) {
            if("1".equals(repeatunit)){
                date = KDDateUtils.addYears(date, 1);
            }else{
                date = KDDateUtils.addMonths(date, 1);
            }
        }
        // Stepping keeps the day number, so the month-end day is recomputed for the month reached:
        // with code 32, an April 30 candidate stepped to May 30 becomes May 31 here.
        if (execday == 32 || execday == 33 || execday == 34) { // 如果是月末几天, 按推算后的月份重新计算日期
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            int actualMaximum = calendar.getActualMaximum(Calendar.DATE);
            if (execday == 33) {
                actualMaximum = actualMaximum - 1;
            } else if (execday == 34) {
                actualMaximum = actualMaximum - 2;
            }
            String timestr = year + "-" + (month+1) + "-" + actualMaximum;
            date = KDDateUtils.parseDate(timestr);
        }
        return date;
    }

}

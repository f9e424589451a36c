/*
 * Formats and parses date strings, where the app's stored form is dd/MM/yyyy. It also builds the
 * year, month-name and zero-padded day lists for date pickers, and counts the days between two
 * dates. The month names from getMonthList are the keys that getDayList and
 * monthEnglishTransferToMath switch on. Each method makes its own SimpleDateFormat, so no
 * formatter is shared between calls or threads.
 */
package invoice.alsfox.invoicefromphone.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtil {
    private static final String TAG = "DateUtil";

    /**
     * Twelve initials in calendar order, so index 0 is January and index 11 is December.
     */
    public static String[] getMonthShortName(){
        return new String[]{"J","F","M","A","M","J","J","A","S","O","N","D"};
    }

    /**
     * Uses the device's default time zone, so the day shown follows local time rather than UTC.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis()));

    }

    public static String getCurrentYear() {
        return new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis()));

    }

    public static String getCurrentDay() {
        return new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis()));

    }


    //实现String 格式转换第一种dd/MM/yyyy 形式转化为yyyy/MM/dd
    public static String dateTrans(String date) {
        String dateTime = null;
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
        // next month instead of failing; only unparseable text reaches the catch, which leaves
        // null as the result.
        try {
            SimpleDateFormat s_sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date s_date = s_sdf.parse(date);
            SimpleDateFormat f_sdf = new SimpleDateFormat("yyyy/MM/dd");
            dateTime = f_sdf.format(s_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    //实现String 格式转换第二年 dd/MM/yyyy 形式转化为yyyy
    public static String dateTrans2(String date) {
        String dateTime = null;
        // Same parse as dateTrans, keeping only the four-digit year; bad input yields null.
        try {
            SimpleDateFormat s_sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date s_date = s_sdf.parse(date);
            SimpleDateFormat f_sdf = new SimpleDateFormat("yyyy");
            dateTime = f_sdf.format(s_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    //实现String 格式转换第三月 dd/MM/yyyy 形式转化为MM
    public static String dateTrans3(String date) {
        String dateTime = null;
        // Keeps only the two-digit, zero-padded month, so a March input gives "03"; bad input
        // yields null.
        try {
            SimpleDateFormat s_sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date s_date = s_sdf.parse(date);
            SimpleDateFormat f_sdf = new SimpleDateFormat("MM");
            dateTime = f_sdf.format(s_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    //实现 毫秒 解析成yyyy/MM/dd
    public static String dateTrans4(long date) {
        String dateTime = null;
        try {
            // The argument is epoch milliseconds, formatted in the default time zone, so the same
            // instant can print as a different day on devices in other zones.
            SimpleDateFormat f_sdf = new SimpleDateFormat("yyyy/MM/dd");
            dateTime = f_sdf.format(new Date(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }


    //实现String 格式转换 dd/MM/yyyy 形式转化为MM/dd/yyyy
    public static String dateTrans5(String date) {
        String dateTime = null;
        try {
            SimpleDateFormat s_sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date s_date = s_sdf.parse(date);
            SimpleDateFormat f_sdf = new SimpleDateFormat("MM/dd/yyyy");
            dateTime = f_sdf.format(s_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    //实现dd/MM/yyyy解析成毫秒
    public static Long stringToLong(String strTime) {
        // The result is boxed so that a parse failure can return null instead of 0; callers must
        // check it before unboxing. A parsed date stands for local midnight of that day.
        Long msecTime=null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = formatter.parse(strTime);
            msecTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msecTime;
    }


    //获取年份list
    public static List<String>  getYearList(){
        List<String> yearList=new ArrayList<>();
        // Covers 1991 through 2090 inclusive, 100 entries as strings.
        for(int i=1991;i<2091;i++){
            yearList.add(i+"");
        }
        return yearList;
    }

    //获取月份
    public static List<String> getMonthList(){
        // These exact spellings are the keys that getDayList and monthEnglishTransferToMath switch
        // on, so renaming one breaks both.
        List<String> monthList=new ArrayList<>();
        monthList.add("January");
        monthList.add("February");
        monthList.add("March");
        monthList.add("April");
        monthList.add("May");
        monthList.add("June");
        monthList.add("July");
        monthList.add("August");
        monthList.add("September");
        monthList.add("October");
        monthList.add("November");
        monthList.add("December");
        return monthList;
    }

    //获取天的集合
    public static List<String> getDayList(String year,String month ){
        // A non-numeric year throws NumberFormatException here, and it is not caught.
        int intYear = Integer.parseInt(year);
        boolean isRunYear = ((intYear % 4 == 0 && intYear % 100 != 0) || intYear % 400 == 0);
        // 30 is the fallback for April, June, September and November, and also for any string that
        // is not an exact month name from getMonthList.
        int day = 30;
        switch (month) {
            case "January":
            case "March":
            case "May":
            case "July":
            case "August":
            case "October":
            case "December":
                day = 31;
                break;
            case "February":
                // Same leap rule as isRunYear: 2000 is a leap year because it divides by 400,
                // while 1900 is not, so its February gets 28 days.
                day = (isRunYear)? 29 : 28;
                break;
        }
        List<String> dayList=new ArrayList<>();
        for(int i=1;i<=day;i++){
            // Days are padded to two digits ("01" to "31") to match the dd part of the stored
            // format.
            if(i<10){
                dayList.add("0"+i);
            }else{
                dayList.add(i+"");
            }
        }
        return dayList;
    }

    //实现月份英文转化为数字
    public static String monthEnglishTransferToMath(String month){
        // Exact, case-sensitive match; any other name returns "00", and a null month throws
        // NullPointerException because the switch is on a String.
        switch (month){
            case "January":
                return "01";
            case "February":
                return "02";
            case "March":
                return "03";
            case "April":
                return "04";
            case "May":
                return "05";
            case "June":
                return "06";
            case "July":
                return "07";
            case "August":
                return "08";
            case "September":
                return "09";
            case "October":
                return "10";
            case "November":
                return "11";
            case "December":
                return "12";
            default:
                return "00";


        }

    }


    //实现月份数字转化为英文
    public static String monthMathTransferToEnglish(String month){
        // Expects the zero-padded form, so "1" falls to the default and returns "00" rather than
        // "January".
        switch (month){
            case "01":
                return "January";
            case "02":
                return "February";
            case "03":
                return "March";
            case "04":
                return "April";
            case "05":
                return "May";
            case "06":
                return "June";
            case "07":
                return "July";
            case "08":
                return "August";
            case "09":
                return "September";
            case "10":
                return "October";
            case "11":
                return "November";
            case "12":
                return "December";
            default:
                return "00";
        }

    }


    /****
     * 计算两个 dd/MM/yyyy 格式日期之间相差的天数
     */
    public static int calculateTheNumberOfDaysBetweenTwoDates(String earlyDate,String laterDate) throws Exception {
        // Unlike the other parsers, parse errors are not caught here and propagate to the caller.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date mydate1 = formatter.parse(earlyDate);
        Date mydate2 = formatter.parse(laterDate);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(mydate1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(mydate2);
        int total;
        int year1 = cal1.get(Calendar.YEAR);
        int year2 = cal2.get(Calendar.YEAR);
        // Within one year the result is just the difference of day-of-year values, and it is
        // negative if laterDate precedes earlyDate.
        if(year1 == year2){
            total = cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR);
        }else{
            // Across years the total is the days left in the first year, plus the day-of-year in
            // the last, plus every full year between. For example, day 360 of a 365-day year to
            // day 10 two years later gives 5 + 10 + 365 or 366.
            int firstday;
            if(isRunYear(year1)){
                firstday = 366 - cal1.get(Calendar.DAY_OF_YEAR);
            }else{
                firstday = 365 - cal1.get(Calendar.DAY_OF_YEAR);
            }
            int lastday = cal2.get(Calendar.DAY_OF_YEAR);

            total = firstday + lastday;
            for(int i = year1 + 1;i < year2;i++){
                if(isRunYear(i)){
                    total += 366;
                }else{
                    total += 365;
                }

            }
        }
        return total;
    }

    private static boolean isRunYear(int year){
        // Gregorian leap rule: divisible by 4 but not by 100, unless divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }
}

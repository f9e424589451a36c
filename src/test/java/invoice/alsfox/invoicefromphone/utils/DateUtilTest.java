/*
 * Checks DateUtil against day-first dd/MM/yyyy dates. It covers day counts between two dates, the
 * day list for a month and leap year, and conversions between date strings, epoch milliseconds and
 * English month names.
 */
package invoice.alsfox.invoicefromphone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import org.junit.Test;

public class DateUtilTest {

    @Test
    public void daysBetweenTwoDatesWithinAndAcrossYears() throws Exception {
        assertEquals(4, DateUtil.calculateTheNumberOfDaysBetweenTwoDates("01/03/2024", "05/03/2024"));
        assertEquals(1, DateUtil.calculateTheNumberOfDaysBetweenTwoDates("31/12/2023", "01/01/2024"));
        assertEquals(366, DateUtil.calculateTheNumberOfDaysBetweenTwoDates("01/01/2024", "01/01/2025"));
        // 31/12/2022 to 31/12/2023 is 365 days, then 366 more to 31/12/2024 because 2024 is a leap
        // year, then one more day to 01/01/2025, giving 732.
        assertEquals(365 + 366 + 1, DateUtil.calculateTheNumberOfDaysBetweenTwoDates("31/12/2022", "01/01/2025"));
    }

    @Test
    public void dayListFollowsMonthAndLeapYear() {
        assertEquals(29, DateUtil.getDayList("2024", "February").size());
        // 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
        // 400, so it is.
        assertEquals(28, DateUtil.getDayList("1900", "February").size());
        assertEquals(29, DateUtil.getDayList("2000", "February").size());
        assertEquals(31, DateUtil.getDayList("2023", "January").size());
        assertEquals(30, DateUtil.getDayList("2023", "April").size());
        assertEquals("01", DateUtil.getDayList("2023", "April").get(0));
        assertEquals("30", DateUtil.getDayList("2023", "April").get(29));
    }

    @Test
    public void dateConversions() throws Exception {
        assertEquals("2024/03/05", DateUtil.dateTrans("05/03/2024"));
        assertEquals("2024", DateUtil.dateTrans2("05/03/2024"));
        assertEquals("03", DateUtil.dateTrans3("05/03/2024"));
        assertEquals("03/05/2024", DateUtil.dateTrans5("05/03/2024"));
        // Input that cannot be parsed gives null rather than an exception.
        assertNull(DateUtil.dateTrans("not a date"));
        // SimpleDateFormat parses in the default time zone, so the expected value is local
        // midnight.
        long midnight = new SimpleDateFormat("dd/MM/yyyy").parse("05/03/2024").getTime();
        assertEquals(Long.valueOf(midnight), DateUtil.stringToLong("05/03/2024"));
        assertEquals("2024/03/05", DateUtil.dateTrans4(midnight));
        for (String month : DateUtil.getMonthList()) {
            assertEquals(month, DateUtil.monthMathTransferToEnglish(DateUtil.monthEnglishTransferToMath(month)));
        }
        assertEquals("09", DateUtil.monthEnglishTransferToMath("September"));
        // A month name that is not spelled in full maps to "00".
        assertEquals("00", DateUtil.monthEnglishTransferToMath("Sept"));
    }
}

package goals;

import java.util.Calendar;

public class Goals
{
    /**
     * In minutes: March and April have the lower target.
     */
    public static int getMonthlyTarget(int year, int month)
    {
        boolean lower = month == Calendar.MARCH || month == Calendar.APRIL;
        return (lower ? 30 : 50) * 60;
    }
}

/*
 * Turns elapsed milliseconds into a Duration: 3,723,000 ms gives 1 hour, 2 minutes, 3 seconds.
 */
package timing;

import com.service.common.Dates;

public class TimeUtils
{
    public static Dates.Duration toDuration(long millis)
    {
        Dates.Duration duration = new Dates.Duration((int) (millis / 60000));
        duration.seconds = (int) (millis / 1000 % 60);
        return duration;
    }
}

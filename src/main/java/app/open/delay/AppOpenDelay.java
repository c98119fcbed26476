/*
 * An immutable delay made of a count and a period unit. Negative counts throw, and a day count
 * above 2 is accepted but logged at debug level. NO_DELAY is zero with unit NONE.
 */
package app.open.delay;

import android.util.Log;

public final class AppOpenDelay {
    public final int delayCount;
    public final DelayPeriodType periodType;

    public AppOpenDelay(int delayCount, DelayPeriodType delayPeriodType) {
        this.delayCount = delayCount;
        this.periodType = delayPeriodType;

        // The fields are assigned before this check, but the exception still prevents an instance
        // from being returned.
        if (delayCount < 0) {
            throw new IllegalArgumentException("Delay Count cannot be Negative.");
        } else if (delayPeriodType == DelayPeriodType.DAYS && delayCount > 2) {
            Log.d("AppOpenManager", "You sure that the InitialDelay set by you is correct?");
        }
    }

    public static final AppOpenDelay NO_DELAY = new AppOpenDelay(0, DelayPeriodType.NONE);
}

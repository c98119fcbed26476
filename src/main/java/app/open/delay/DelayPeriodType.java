/*
 * The delay units. isDelayOver switches on their ordinals, so this order matters.
 */
package app.open.delay;

public enum DelayPeriodType {
    HOUR,
    DAYS,
    NONE;

    private DelayPeriodType() {
    }
}

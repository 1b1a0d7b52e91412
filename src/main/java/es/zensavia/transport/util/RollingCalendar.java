package es.zensavia.transport.util;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The rolling calendar of {@link DailyRollingFileAppender}: for the period set with {@link #setType(int)}
 * (one of the appender's TOP_OF_* constants), it gives the time at which the period that follows a date begins.
 */
class RollingCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    private int type = DailyRollingFileAppender.TOP_OF_TROUBLE;

    RollingCalendar() {
        super();
    }

    RollingCalendar(TimeZone timeZone, Locale locale) {
        super(timeZone, locale);
    }

    void setType(int type) {
        this.type = type;
    }

    /** Returns the time in millis of the next rollover after the given date. */
    long getNextCheckMillis(Date now) {
        setTime(now);
        set(SECOND, 0);
        set(MILLISECOND, 0);
        switch (type) {
        case DailyRollingFileAppender.TOP_OF_MINUTE:
            add(MINUTE, 1);
            break;
        case DailyRollingFileAppender.TOP_OF_HOUR:
            set(MINUTE, 0);
            add(HOUR_OF_DAY, 1);
            break;
        case DailyRollingFileAppender.HALF_DAY:
            set(MINUTE, 0);
            if (get(HOUR_OF_DAY) < 12) {
                set(HOUR_OF_DAY, 12);
            } else {
                set(HOUR_OF_DAY, 0);
                add(DAY_OF_MONTH, 1);
            }
            break;
        case DailyRollingFileAppender.TOP_OF_DAY:
            set(HOUR_OF_DAY, 0);
            set(MINUTE, 0);
            add(DATE, 1);
            break;
        case DailyRollingFileAppender.TOP_OF_WEEK:
            set(DAY_OF_WEEK, getFirstDayOfWeek());
            set(HOUR_OF_DAY, 0);
            set(MINUTE, 0);
            add(WEEK_OF_YEAR, 1);
            break;
        case DailyRollingFileAppender.TOP_OF_MONTH:
            set(DATE, 1);
            set(HOUR_OF_DAY, 0);
            set(MINUTE, 0);
            add(MONTH, 1);
            break;
        default:
            throw new IllegalStateException("Unknown periodicity type: " + type);
        }
        return getTimeInMillis();
    }
}

/*
 * Describes a span of time either as fixed Custom dates or as a RangeType whose bounds are worked
 * out from the current clock each time they are asked for. The nested RangeType builds starts and
 * ends with a GregorianCalendar in the default time zone, using the static day helpers to snap
 * times to the first or last moment of a day. The constructors check once, at construction, that
 * start is not after end. The instance getStart and getEnd return the stored dates for Custom and
 * delegate every other type to RangeType, so non-custom ranges slide with time while the stored
 * fields keep their construction-time values.
 */
package com.melsato;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Bean models a date range.
 *
 * WARNING: this is mutable and not thread safe!
 */
public class DateRange {

    /**
     * For Custom these are the dates given; for other types they hold the bounds computed at
     * construction, and afterwards only getDescription and toString read them.
     */
    Date start;
    Date end;
    RangeType type;
    /**
     * Zero unless the quantity constructor was used; types without a quantity ignore it.
     */
    int quantity;

    public static enum RangeType {

        Custom(false),
        Today(false),
        Yesterday(false),
        ThisMonth(false),
        ThisWeek(false),
        LastMinutes(true),
        LastDays(true),
        LastWeeks(true),
        LastMonths(true);

        /**
         * True for the Last* types, which take their start from getStart(int); the others use
         * getStart().
         */
        final boolean quantityRequired;

        RangeType(boolean quantityRequired) {
            this.quantityRequired = quantityRequired;
        }

        public boolean isQuantityRequired() {
            return quantityRequired;
        }

        /**
         * Counts back from the current moment. LastMinutes keeps the exact time of day and the
         * other types snap to midnight; for example, LastMonths with 2 on 15 March goes to 15
         * January, then day zero gives 31 December at 00:00:00.000.
         */
        public Date getStart(int quantity) {
            
            if (!isQuantityRequired()) {
                throw new IllegalArgumentException("The range type " + this + " does not accept a quantity.");
            }

            Calendar start = new GregorianCalendar();

            switch(this) {
                case LastMinutes:
                    start.add(Calendar.MINUTE, 0 - quantity);
                    break;
                case LastDays:
                    start.add(Calendar.DAY_OF_YEAR, 0 - quantity);
                    setStartOfDay(start);
                    break;
                case LastWeeks:
                    start.add(Calendar.WEEK_OF_YEAR, 0 - quantity);
                    // Roll back to sunday
                    start.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    setStartOfDay(start);
                    break;
                case LastMonths:
                    start.add(Calendar.MONTH, 0 - quantity);
                    // Day zero is the last day of the previous month
                    start.set(Calendar.DAY_OF_MONTH, 0);
                    setStartOfDay(start);
                    break;
                default:
                    break;
            }

            return start.getTime();
        }

        /**
         * For types without a quantity. Custom falls through to the default branch and so yields
         * the current moment, not a stored date.
         */
        public Date getStart() {

            if (isQuantityRequired()) {
                throw new IllegalArgumentException("The range type " + this + " requires a quantity.");
            }
            GregorianCalendar startCal = new GregorianCalendar();
            Date start                 = new Date();

            switch (this) {
                case ThisMonth:
                    startCal = new GregorianCalendar(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), 1);
                    setStartOfDay(startCal);
                    start = startCal.getTime();
                    break;
                case ThisWeek:
                    // The first day of the week is set to Sunday before DAY_OF_WEEK, so the day is
                    // resolved within a Sunday-to-Saturday week whatever the default locale uses.
                    startCal.setFirstDayOfWeek(Calendar.SUNDAY);
                    startCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    setStartOfDay(startCal);
                    start = startCal.getTime();
                    break;
                case Today:
                    start = today(0,0,0);
                    break;
                case Yesterday:
                    start = yesterday(0,0,0);
                    break;
                default:
                    break;
            }

            return start;
        }

        /**
         * Shared by every type. Custom and all Last* types reach the default branch and end at the
         * current moment, so a quantity range always runs up to now.
         */
        public Date getEnd() {

            GregorianCalendar endCalendar    = new GregorianCalendar();
            Date end                         = new Date();

            switch (this) {
                case ThisMonth:
                    // Rebuilt from year and month alone, so the time of day is midnight on the
                    // first before the roll.
                    endCalendar = new GregorianCalendar(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), 1);
                    // Rolling back from the first wraps to the last day of the same month
                    endCalendar.roll(Calendar.DAY_OF_MONTH, -1);
                    // The end of the month's last day, e.g. 31 January 23:59:59.999.
                    setEndOfDay(endCalendar);
                    end = endCalendar.getTime();
                    break;
                case ThisWeek:
                    endCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
                    endCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    setEndOfDay(endCalendar);
                    end = endCalendar.getTime();
                    break;
                // Today and Yesterday end at 23:59:59 with milliseconds zeroed by today and
                // yesterday, 999 milliseconds earlier than the 23:59:59.999 that setEndOfDay
                // gives.
                case Today:
                    end = today(23,59,59);
                    break;
                case Yesterday:
                    end = yesterday(23,59,59);
                    break;
                default:
                    break;
            }

            return end;
        }
    }
    
    /**
     * Every public constructor passes through here, so the bounds are checked only once. A
     * LastMinutes quantity of -5 gives a start five minutes after the end and is rejected; equal
     * bounds are allowed.
     */
    private DateRange(RangeType type, Date start, Date end) {

        this.type   = type;
        this.start  = start;
        this.end    = end;

        if (start.after(end)) {
            throw new IllegalArgumentException("Start date [" + start + "] is after end date [" + end + "].");
        }
    }

    public DateRange(Date start, Date end) {
        this(RangeType.Custom, start, end);
    }
    
    public DateRange(RangeType rangeType) {
        this(rangeType, rangeType.getStart(), rangeType.getEnd());
    }
    
    /**
     * The quantity is stored only after the delegated constructor returns, because this(...) must
     * come first; validation uses the argument directly.
     */
    public DateRange(RangeType rangeType, int quantity) {
        this(rangeType, rangeType.getStart(quantity), rangeType.getEnd());
        this.quantity = quantity;
    }
    
    public RangeType getType() {
        return type;
    }
    
     public int getQuantity() {
        return quantity;
    }
    
    /**
     * Recomputed on every call for non-custom types, so a Today range read after midnight reports
     * the new day.
     */
    public Date getStart() {
        
        if (type == RangeType.Custom) {
            return start;
        }
        
        if (type.isQuantityRequired()) {
            return type.getStart(quantity);
        }
        
        return type.getStart();
    }
    
    public Date getEnd() {
        
        if (type == RangeType.Custom) {
            return end;
        }
        
        return type.getEnd();
    }

    /**
     * This is an easy to use factory method useful when building ranges from simple variables from a GUI.
     *
     * @param rangeTypeStr name of the range type
     * @param quantity used by quantity based range types
     * @param startDate used by the custom range type
     * @param endDate used by the custom range type
     */
    public static DateRange create(String rangeTypeStr, int quantity, Date startDate, Date endDate) {

        // valueOf needs the exact constant name, such as "LastDays"; any other string throws
        // IllegalArgumentException.
        RangeType type = RangeType.valueOf(rangeTypeStr);
        DateRange newRange = null;

        // Only the arguments that fit the type are used: quantity is ignored unless a Last* type
        // is named, and the two dates are ignored unless the type is Custom.
        switch(type) {
            case Custom:
                newRange = new DateRange(startDate, endDate);
                break;
            case LastDays:
            case LastMinutes:
            case LastMonths:
            case LastWeeks:
                newRange = new DateRange(type, quantity);
                break;
            case ThisMonth:
            case ThisWeek:
            case Today:
            case Yesterday:
                newRange = new DateRange(type);
                break;
            default:
                throw new IllegalArgumentException("Unexpected range parameters.");
        }

        return newRange;
    }

    /**
     * 
     * @param day offset in days from today
     * @return the start of that day.
     */
    public static Date startOfDay(int day) {
        Calendar cal = new GregorianCalendar();
        
        // Truncates before adding, so startOfDay(-1) is yesterday at 00:00:00.000 and
        // startOfDay(0) is today's midnight.
        setStartOfDay(cal);
        cal.add(Calendar.DAY_OF_MONTH, day);
        
        return cal.getTime();
    }

    
    /**
     * Works through the 12-hour HOUR field together with AM_PM; the minimum HOUR of 0 with AM is
     * midnight.
     */
    public static void setStartOfDay(Calendar cal) {
        cal.set(Calendar.HOUR, cal.getMinimum(Calendar.HOUR));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
        cal.set(Calendar.AM_PM, cal.getMinimum(Calendar.AM_PM));
    }

    /**
     * The maximum HOUR of 11 with PM is hour 23, so the result is 23:59:59.999 on the same date.
     */
    public static void setEndOfDay(Calendar cal) {
        cal.set(Calendar.HOUR, cal.getMaximum(Calendar.HOUR));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
        cal.set(Calendar.AM_PM, cal.getMaximum(Calendar.AM_PM));
    }
    /**
     *
     * @param hour of day, 0 to 23
     * @return today at the given time of day.
     */
    public static Date today(int hour, int minute, int second) {
        Calendar cal = new GregorianCalendar();
        // Maps a 0-23 hour onto HOUR and AM_PM: 23 becomes 11 PM, 12 becomes 0 PM (noon), and 0
        // stays 0 AM.
        int amPm     = (hour<12)?Calendar.AM: Calendar.PM;
        hour         = (hour<12)? hour : hour-12;
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, amPm );
        return cal.getTime();
    }

    /**
     *
     * @param hour of day, 0 to 23
     * @return yesterday at the given time of day.
     */
    public static Date yesterday(int hour, int minute, int second) {
        Calendar cal = new GregorianCalendar();
        int amPm     = (hour<12)?Calendar.AM: Calendar.PM;
        hour         = (hour<12)? hour : hour-12;
        // The date is stepped back before the time fields are set, using the same 12-hour mapping
        // as today.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.AM_PM, amPm );
        return cal.getTime();
    }

    /**
     * @return a DateRange copy of 'this' except the 'type' will be set to 'Custom'.
     */
    public DateRange toCustom() {

        // Freezes the bounds computed now; the copy no longer moves with the clock, and its
        // quantity is zero.
        return new DateRange(getStart(), getEnd());
    }

    /**
     * @return string describing the start and end of this range to the user.
     */
    public String getDescription() {

        // Formats the stored fields, so for non-custom types it shows the bounds as they were at
        // construction.
        SimpleDateFormat formatter = new SimpleDateFormat();
        return formatter.format(start) + " " + "to" + " " + formatter.format(end);
    }

    @Override
    public String toString() {
        return "DateRange{" +
                "start=" + start +
                ", end=" + end +
                ", type=" + type +
                ", quantity=" + quantity +
                '}';
    }
}

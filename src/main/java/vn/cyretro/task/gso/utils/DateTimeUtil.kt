/*
 * Helpers that parse timestamp strings into Joda DateTime, java.util.Date or Calendar, format them
 * back with the SimpleDateFormat patterns held as constants, build relative "time ago" labels from
 * Android string resources, and compute start/end Calendar pairs for filter enum values. Parsing
 * goes through one of the two getDateFromString overloads: the Joda ISO parser, or
 * SimpleDateFormat with a given pattern. Formatting ends in convertServerTime or
 * convertDateToString. Each call builds its own Calendar and formatter instances, so no state is
 * kept between calls. Ranges from getTimeFilterByEnum are widened to whole days before they reach
 * the consumer.
 */
package vn.cyretro.task.gso.utils

import android.content.Context
import android.text.TextUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.ISODateTimeFormat
import vn.cyretro.task.R
import vn.cyretro.task.gso.enums.TimeFilterEnum

class DateTimeUtil {
    /**
     * Every member lives in the companion object, so callers use DateTimeUtil.name without
     * creating an instance.
     */
    companion object {
        /**
         * The lowercase hh with a gives a 12-hour clock plus an AM/PM marker. The 24-hour pattern
         * below drops the year.
         */
        const val DATE_TIME_PATTERN = "dd/MM/yyyy hh:mm a"
        const val DATE_TIME_PATTERN_24 = "dd/MM HH:mm"

        /**
         * 86,400,000 ms fits in Int. It is compared against Long differences in getTimeAgoLabel,
         * and 7 times it (604,800,000) still fits.
         */
        const val DATE_TIME_MILIS = 24 * 60 * 60 * 1000
        const val HOUR_TIME_MILIS = 60 * 60 * 1000
        const val MINUTE_TIME_MILIS = 60 * 1000
        const val SECOND_TIME_MILIS = 1000

        const val IMAGE_DATE_FORMAT = "yyyyMMdd"

        private const val DAY_IN_WEEK_FORMAT = "EEEE"

        /**
         * Zone and locale come entirely from the formatter the caller passes in.
         */
        fun getDateTimeString(date: Date, dateFormat: SimpleDateFormat): String {
            return dateFormat.format(date)
        }

        const val YEAR_MONTH_DAY_PATTERN = "yyyy-MM-dd"
        const val TIME_12_PATTERN = "hh:mm aa"
        const val MONTH_YEAR = "MM/yyyy"
        const val MONTH_YEAR_FORMAT = "EEEE, dd MMMM, yyyy"
        const val DAY_MONTH_YEAR_FORMAT = "dd/MM/yyyy"
        const val ONLY_MONTH_PATTERN = "MM"
        const val ONLY_YEAR_PATTERN = "yyyy"
        const val PATTERN_DAY_MONTH_YEAR_HOUR_MINUTE = "dd/MM/yyyy HH:mm"
        /**
         * FORMAT_DEFAULT and SERVER_DATE_TIME_PATTERN hold the same text but are separate
         * constants, so editing one does not change the other.
         */
        const val FORMAT_DEFAULT = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
        const val SERVER_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
        const val SERVER_DATE_TIME_PATTERN_NO_SSS = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
        const val TIME_24_PATTERN = "HH:mm"
        const val DAY_MONTH = "dd/MM"
        const val DAY_FORMAT = "dd"
        const val FORMAT_DD_MM = "dd/MM"

        /**
         * format datetime: yyyy-MM-dd HH:mm:ss.SSS
         */
        const val SERVER_DATE_TIME_PATTERN_2 = "yyyy-MM-dd HH:mm:ss.SSS"
        const val SERVER_DATE_TIME_PATTERN_12H = "yyyy-MM-dd hh:mm:ss aa"

        /**
         * Has no zone field, so strings in this pattern are read and written in the device's zone.
         */
        const val FORMAT_FILTER_DASH_BROAD = "yyyy-MM-dd'T'HH:mm:ss"

        fun getCurrentCalendar(): Calendar {
            return Calendar.getInstance()
        }

        /**
         * The Joda ISO parser accepts several ISO 8601 shapes, and withZone expresses the result
         * in the device's default zone. There is no catch here, so malformed text throws out to
         * the caller.
         */
        fun getDateFromString(dateTime: String?): DateTime {

            return ISODateTimeFormat.dateTimeParser().withZone(DateTimeZone.getDefault())
                .parseDateTime(dateTime)
        }

        /**
         * Reformats an ISO string into dateFormat. The parse can throw as described for
         * getDateFromString(String?).
         */
        fun convertDateTime(
            fromDate: String,
            dateFormat: String = FORMAT_DEFAULT,
        ): String {
            // The Calendar only carries the parsed instant across to a java.util.Date.
            // convertServerTime then formats it in the device zone and locale.
            val calendar: Calendar = Calendar.getInstance() // creates calendar
            calendar.timeInMillis =
                getDateFromString(fromDate).millis // sets calendar time/date
            return convertServerTime(calendar.time, dateFormat)

        }

        fun convertServerTime(
            dateTime: Date?,
            convertPattern: String = SERVER_DATE_TIME_PATTERN
        ): String {
            // A null date yields an empty string rather than null.
            dateTime ?: return ""
            return SimpleDateFormat(convertPattern, Locale.getDefault()).format(dateTime)
        }

        /**
         * Tries three patterns in order: with millis, without millis, then date only. The first
         * that parses wins. The date-only pattern must stay last, because DateFormat.parse need
         * not consume the whole string and would accept a full timestamp while dropping its time.
         * Returns null when all three fail.
         */
        fun convertStringToCalendar(time: String?): Calendar? {
            time ?: return null
            var dateTime = getDateFromString(time, SERVER_DATE_TIME_PATTERN)
            if (dateTime == null) {
                dateTime = getDateFromString(time, SERVER_DATE_TIME_PATTERN_NO_SSS)
                if (dateTime == null) {
                    dateTime = getDateFromString(time, YEAR_MONTH_DAY_PATTERN)
                    dateTime ?: return null
                }
            }
            val calendar = Calendar.getInstance()
            calendar.time = dateTime
            return calendar
        }

        /**
         * Convert string to Date
         * (use English locale when no locale is given)
         */
        fun convertStringToDate(
            source: String,
            locale: Locale? = null,
            format: String = FORMAT_DEFAULT
        ): Date? = try {
            SimpleDateFormat(
                format,
                locale ?: Locale.ENGLISH
            ).run {
                // If string is blank -> return current datetime
                if (!source.isBlank()) {
                    parse(source)
                } else {
                    Calendar.getInstance().time
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
            null
        }

        /**
         * Overloads the Joda version by taking a pattern and returns java.util.Date. Null input
         * returns null, and a ParseException returns null. An invalid pattern throws
         * IllegalArgumentException from the constructor, which is not caught.
         */
        fun getDateFromString(
            dateTime: String?,
            format: String
        ): Date? {
            dateTime ?: return null
            val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
            return try {
                simpleDateFormat.parse(dateTime)
            } catch (e: ParseException) {
                null
            }
        }

        /**
         * A null date returns null. Otherwise it formats in the device locale and zone.
         */
        fun convertDateToString(date: Date?, format: String = FORMAT_DEFAULT): String? {
            return date?.let {
                val locale = Locale.getDefault()
                getDateTimeString(it, SimpleDateFormat(format, locale))
            }
        }

        /**
         * Steps back one day at a time until Monday, at most six steps, keeping the current time
         * of day. On a Monday it returns today.
         */
        fun getFirstDayOfWeek(): Calendar {
            val calendar = Calendar.getInstance()
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                val day = calendar.get(Calendar.DAY_OF_YEAR)
                // Setting DAY_OF_YEAR to 0 on the first day of a year works because the default
                // Calendar is lenient and rolls back into the previous year.
                calendar[Calendar.DAY_OF_YEAR] = day - 1
            }
            return calendar
        }

        /**
         * m is 1-based, so 1 means January. The time of day stays as now, not midnight, and the
         * formatter uses the default locale.
         */
        fun getFirstDateOfMonth(
            m: Int,
            y: Int,
            format: String = FORMAT_DEFAULT
        ): String {
            val calendar = Calendar.getInstance()
            calendar[Calendar.YEAR] = y
            calendar[Calendar.MONTH] = m - 1
            calendar[Calendar.DAY_OF_MONTH] = 1
            val date = calendar.time
            return SimpleDateFormat(format).format(date)
        }

        fun getLastDateOfMonth(
            m: Int,
            y: Int,
            format: String = FORMAT_DEFAULT
        ): String {
            val calendar = Calendar.getInstance()
            // Day 1 is set first because getActualMaximum forces the fields to be computed. If the
            // day were still 31 while the month was set to February, it would roll into March and
            // the maximum would come out as 31 instead of 28 or 29.
            calendar[Calendar.DAY_OF_MONTH] = 1
            calendar[Calendar.YEAR] = y
            calendar[Calendar.MONTH] = m - 1
            calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            val date = calendar.time
            return SimpleDateFormat(format).format(date)
        }

        /**
         * Number of days in the current month, for example 30 for a 30-day month.
         */
        fun getLastDayOfMonth(): Int {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        /**
         * Mirror of getFirstDayOfWeek: steps forward to Sunday, and returns today if today is
         * Sunday. The lenient calendar carries a day past the year's end into the next year.
         */
        fun getLastDayOfWeek(): Calendar {
            val calendar = Calendar.getInstance()
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                val day = calendar.get(Calendar.DAY_OF_YEAR)
                calendar[Calendar.DAY_OF_YEAR] = day + 1
            }
            return calendar
        }

        // format String Day => Ex: "Monday"
        val DAY_IN_WEEK: String
            get() = DAY_IN_WEEK_FORMAT

        /**
         * Null parts count as 0, and values below 10 get a leading zero. For example, hour 7 and
         * minutes 5 give "07:05".
         */
        fun getTextHourFormat(hour: Int?, minutes: Int?): String {
            val hourValue = hour ?: 0
            val minuteValue = minutes ?: 0
            val hourText: String = if (hourValue < 10) {
                "0$hourValue"
            } else {
                hourValue.toString()
            }
            val minutesText: String = if (minuteValue < 10) {
                "0$minuteValue"
            } else {
                minuteValue.toString()
            }
            return "$hourText:$minutesText"
        }

        @Suppress("MagicNumber")
        fun getTimeAgoLabel(
            context: Context,
            dateTime: String?,
            format: String = SERVER_DATE_TIME_PATTERN
        ): String? {
            // Null or empty input returns an empty string before any parsing.
            if (dateTime.isNullOrEmpty()) {
                return ""
            }
            var timeAgoLabel: String? = null

            // If the string does not parse with format, the current time is used instead, so the
            // label then describes roughly now.
            val startDate = getDateFromString(dateTime, format) ?: Date()
            val startTime = getCurrentCalendar()
            startTime.time = startDate

            val endTime = Calendar.getInstance()
            val diffInms = endTime.timeInMillis - startTime.timeInMillis
            // Only past times (diff > 0) that share the current month or the current year get a
            // relative label. Future times and the rest fall through to the dd/MM/yyyy fallback
            // below.
            if (diffInms > 0 && (startTime.get(Calendar.MONTH) == endTime.get(Calendar.MONTH) || startTime.get(
                    Calendar.YEAR
                ) == endTime.get(Calendar.YEAR))
            ) {
                // Takes the short-range branch when the day of month matches or less than 24 h has
                // passed. Otherwise it takes the days/weeks branch.
                timeAgoLabel = if (startTime.get(Calendar.DAY_OF_MONTH) == endTime.get(Calendar.DAY_OF_MONTH) || diffInms < DATE_TIME_MILIS) {
                    if (diffInms < 59 * SECOND_TIME_MILIS) { // just now
                        context.getString(R.string.common_label_time_just)
                    } else if (diffInms < 59 * MINUTE_TIME_MILIS) { // minute ago
                        // Uses integer Long division, so ceil sees a truncated value: 150,000 ms
                        // gives 2. Between 59,000 and 59,999 ms the count is 0, and the just-now
                        // text is inserted into the minute template instead.
                        context.getString(
                            R.string.common_label_time_minute_ago,
                            ceil((diffInms / MINUTE_TIME_MILIS).toDouble()).toInt()
                                .takeIf { it != 0 }?.toString()
                                ?: context.getString(
                                    R.string.common_label_time_just
                                )
                        )
                    } else if (diffInms < DATE_TIME_MILIS) { // Hour ago
                        // Integer hours, for example 3,700,000 ms gives 1. Reached for up to 24 h
                        // on the same day of month.
                        context.getString(
                            R.string.comment_label_time_hour_ago,
                            ceil((diffInms / HOUR_TIME_MILIS).toDouble()).toInt()
                                .toString()
                        )
                    } else {
                        // A matching day of month with 24 h or more elapsed (for example exactly a
                        // month ago) yields null. The date fallback then applies.
                        null
                    }
                } else {
                    // This branch means the day of month differs and at least 24 h have passed.
                    // Days are truncated, so 2.5 days shows 2.
                    if (diffInms < 7 * DATE_TIME_MILIS) { // Day ago
                        context.getString(
                            R.string.comment_label_time_day_before,
                            ceil((diffInms / DATE_TIME_MILIS).toDouble()).toInt()
                                .takeIf { it != 0 }?.toString() ?: "1"
                        )
                    } else if (diffInms < 28L * DATE_TIME_MILIS) { // Week ago
                        // Covers 7 up to 28 days. It divides by a week of millis, so 20 days gives
                        // 2. Anything 28 days or longer becomes null and falls back to the date.
                        context.getString(
                            R.string.comment_label_time_week_ago,
                            ceil((diffInms / (DATE_TIME_MILIS * 7)).toDouble()).toInt()
                                .takeIf { it != 0 }?.toString()
                                ?: 1.toString()
                        )
                    } else {
                        null
                    }
                }
            }
            // Catches both null labels and empty resource strings, and shows the start date as
            // dd/MM/yyyy.
            if (TextUtils.isEmpty(timeAgoLabel)) {
                timeAgoLabel =
                    convertDateToString(startTime.time, DAY_MONTH_YEAR_FORMAT)
            }

            return timeAgoLabel
        }

        @Suppress("MagicNumber")
        fun getTimeAgoLabelForNotification(
            context: Context,
            dateTime: String?,
            format: String = SERVER_DATE_TIME_PATTERN
        ): String? {
            if (dateTime.isNullOrEmpty()) {
                return ""
            }
            var timeAgoLabel: String? = null

            // As in getTimeAgoLabel, a failed parse falls back to now.
            val startDate = getDateFromString(dateTime, format) ?: Date()

            // This parses the raw string again with the Joda ISO parser, independently of format.
            // Input that parser rejects throws out of this method even when the line above fell
            // back to now.
            val timeDisplay = convertDateTime(dateTime, "HH:mm")

            val startTime = getCurrentCalendar()
            startTime.time = startDate

            val endTime = Calendar.getInstance()
            val diffInms = endTime.timeInMillis - startTime.timeInMillis
            val timeToSecond = diffInms / SECOND_TIME_MILIS
            // "Same day" is decided by comparing calendar dates formatted in the device zone, not
            // by elapsed time. So 23:59 and 00:01 count as different days.
            val isSameDay = (convertDateToString(
                endTime.time,
                DAY_MONTH_YEAR_FORMAT
            ) == convertDateToString(
                startTime.time,
                DAY_MONTH_YEAR_FORMAT
            ))
            timeAgoLabel = if (isSameDay) {
                when {
                    // A time later today gives a negative seconds count and also lands here.
                    timeToSecond < 60 -> {
                        context.getString(
                            R.string.common_label_time_just
                        )
                    }
                    timeToSecond < 60 * 60 -> {
                        var minuteBefore = context.getString(R.string.common_label_time_minute_before)
                        // Whole minutes, for example 150 s becomes "2".
                        minuteBefore = String.format(
                            minuteBefore,
                            (timeToSecond / 60).toString()
                        )
                        minuteBefore
                    }
                    else -> {
                        var hourBefore = context.getString(R.string.comment_label_time_hour_ago)
                        // Whole hours from seconds, for example 7,300 s becomes "2".
                        hourBefore = String.format(
                            hourBefore,
                            (timeToSecond / 60 / 60).toString()
                        )
                        hourBefore
                    }
                }
            } else {
                // Both calendars are moved to midnight so the difference counts calendar days. The
                // value is in seconds despite its name.
                resetTimeInDayToStart(endTime)
                resetTimeInDayToStart(startTime)
                val diffDay = (endTime.timeInMillis - startTime.timeInMillis) / SECOND_TIME_MILIS
                when {
                    // Exactly 86,400 seconds between the two midnights means the previous calendar
                    // day. The label then includes the HH:mm taken from timeDisplay.
                    diffDay == 60 * 60 * 24L -> {
                        var yesterday = context.getString(R.string.comment_label_time_yesterday_at)
                        yesterday = String.format(yesterday, timeDisplay)
                        yesterday
                    }
                    // Whole days, for example 259,200 s gives 3. The Long is passed straight to
                    // String.format.
                    diffDay / 86400 < 8 -> {
                        var daysAgo = context.getString(R.string.comment_label_time_days_before)
                        daysAgo = String.format(
                            daysAgo,
                            (diffDay / 86400)
                        )
                        daysAgo
                    }
                    else -> {
                        // Eight or more days back shows the plain date, formatted through the Joda
                        // parse in the device zone.
                        convertDateTime(dateTime, "dd/MM/yyyy")
                    }
                }
            }

            if (TextUtils.isEmpty(timeAgoLabel)) {
                timeAgoLabel =
                    convertDateTime(dateTime, "dd/MM/yyyy")
            }

            return timeAgoLabel
        }

        fun getTimeDisplay(context: Context, date: Date, isShowHour: Boolean): String {
            // This date-only string is the result whenever a later step throws.
            var result: String = convertDateToString(date, DAY_MONTH_YEAR_FORMAT) ?: ""
            try {
                val endTime = Calendar.getInstance()
                endTime.time = date
                val startTime = getCurrentCalendar()
                when {
                    // Compares date against now, even though the variable names read the other way
                    // round.
                    DateTimeHelper.isSameDay(endTime, startTime) -> {
                        result = context.getString(R.string.today)
                    }
                    startTime.get(Calendar.MONTH) == endTime.get(Calendar.MONTH) && startTime.get(
                        Calendar.YEAR
                    ) == endTime.get(Calendar.YEAR) -> {
                        // Tomorrow and yesterday are only detected within the same month and year.
                        // Across a month boundary the formatted date is shown instead.
                        result = if ((endTime.get(Calendar.DAY_OF_MONTH) - startTime.get(
                                Calendar.DAY_OF_MONTH
                            )) == 1
                        ) {
                            context.getString(R.string.tomorrow)
                        } else if ((startTime.get(Calendar.DAY_OF_MONTH) - endTime.get(
                                Calendar.DAY_OF_MONTH
                            )) == 1
                        ) {
                            context.getString(R.string.last_day)
                        } else {
                            convertDateToString(
                                date,
                                if (isShowHour) PATTERN_DAY_MONTH_YEAR_HOUR_MINUTE else DAY_MONTH_YEAR_FORMAT
                            )
                                    ?: ""
                        }
                    }
                    else -> {
                        result = convertDateToString(
                            date,
                            if (isShowHour) PATTERN_DAY_MONTH_YEAR_HOUR_MINUTE else DAY_MONTH_YEAR_FORMAT
                        ) ?: ""
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            return result
        }

        fun getTimeFilterByEnum(
            timeEnum: TimeFilterEnum?,
            default: TimeFilterEnum = TimeFilterEnum.DEFAULT,
            consumer: ((startTime: Calendar, endTime: Calendar) -> Unit)?
        ) {

            // CUSTOM returns without ever calling the consumer.
            if (timeEnum == TimeFilterEnum.CUSTOM) return

            val startTime = Calendar.getInstance()
            val endTime = Calendar.getInstance()

            when (timeEnum) {
                // A null timeEnum, DEFAULT and any value without its own case reach the empty
                // else, leaving both calendars at now. That gives today's 00:00 to 23:59:59.999.
                TimeFilterEnum.LAST_DAY -> { // Hôm qua
                    startTime.add(Calendar.DAY_OF_MONTH, -1)
                    endTime.add(Calendar.DAY_OF_MONTH, -1)
                }
                TimeFilterEnum.TOMORROW -> { // Ngày mai
                    startTime.add(Calendar.DAY_OF_MONTH, 1)
                    endTime.add(Calendar.DAY_OF_MONTH, 1)
                }
                TimeFilterEnum.THIS_WEEK -> { // Tuần này
                    // The actual minimum of DAY_OF_WEEK is Calendar.SUNDAY. Which Sunday this
                    // selects depends on the calendar's first day of week. With Monday-first weeks
                    // it is the Sunday closing the current week, so the -6 below gives Monday
                    // through that Sunday.
                    startTime.set(Calendar.DAY_OF_WEEK, startTime.getActualMinimum(Calendar.DAY_OF_WEEK))
                    startTime.add(Calendar.DAY_OF_MONTH, -6)
                    endTime.set(
                        Calendar.DAY_OF_WEEK, endTime
                            .getActualMinimum(Calendar.DAY_OF_WEEK)
                    )
                }
                TimeFilterEnum.LAST_WEEK -> { // Tuần trước
                    // Starts from the same Sunday as THIS_WEEK. Minus 13 days gives the Monday one
                    // week earlier, and the end is that Sunday minus 7.
                    startTime.set(Calendar.DAY_OF_WEEK, startTime.getActualMinimum(Calendar.DAY_OF_WEEK))
                    startTime.add(Calendar.DAY_OF_MONTH, -13)
                    endTime.set(
                        Calendar.DAY_OF_WEEK, endTime.getActualMinimum(Calendar.DAY_OF_WEEK)
                    )
                    endTime.add(Calendar.DAY_OF_MONTH, -7)
                }
                TimeFilterEnum.NEXT_WEEK -> { // Tuần sau
                    // The Monday after the selected Sunday starts the range, and the Sunday seven
                    // days later ends it.
                    startTime.set(Calendar.DAY_OF_WEEK, startTime.getActualMinimum(Calendar.DAY_OF_WEEK))
                    startTime.add(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(
                        Calendar.DAY_OF_WEEK, endTime
                            .getActualMinimum(Calendar.DAY_OF_WEEK)
                    )
                    endTime.add(Calendar.DAY_OF_MONTH, 7)
                }
                TimeFilterEnum.THIS_MONTH -> { // Tháng này
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.LAST_MONTH -> { // Tháng trước
                    // Calendar.add clamps the day of month when the previous month is shorter, so
                    // day 31 can become 30. Day 1 is then set anyway.
                    startTime.add(Calendar.MONTH, -1)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.add(Calendar.MONTH, -1)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.NEXT_MONTH -> { // Tháng sau
                    startTime.add(Calendar.MONTH, 1)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.add(Calendar.MONTH, 1)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.THIS_QUARTER -> { // Quý này
                    // Integer division floors to the quarter's first month index. For example,
                    // month index 7 (August) gives 6 (July), and the end month is 8 (September).
                    val mod = startTime.get(Calendar.MONTH) / 3 * 3
                    startTime.set(Calendar.MONTH, mod)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    // Day 1 is set before the month changes so that the later getActualMaximum
                    // cannot roll over from a day the target month lacks.
                    endTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.MONTH, mod + 2)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.LAST_QUARTER -> { // Quý trước
                    // Moves back to the first month of the previous quarter. For month index 7, 7
                    // % 3 = 1, so it adds -4 and lands on index 3 (April). January, with -3, wraps
                    // into the previous year's October.
                    startTime.add(Calendar.MONTH, -(startTime.get(Calendar.MONTH) % 3) - 3)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    // The end takes its year and month from the already adjusted start, plus two
                    // months, so the range stays inside one quarter even across a year boundary.
                    endTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH) + 2, 1)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_1 -> { // Quý 1
                    // The fixed quarter cases use the current year's months: 0–2, 3–5, 6–8 and
                    // 9–11.
                    startTime.set(Calendar.MONTH, 0)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.MONTH, 2)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_2 -> { // Quý 2
                    startTime.set(Calendar.MONTH, 3)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.MONTH, 5)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_3 -> { // Quý 3
                    startTime.set(Calendar.MONTH, 6)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.MONTH, 8)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.QUARTER_4 -> { // Quý 4
                    startTime.set(Calendar.MONTH, 9)
                    startTime.set(Calendar.DAY_OF_MONTH, 1)
                    endTime.set(Calendar.MONTH, 11)
                    endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH))
                }
                TimeFilterEnum.THIS_YEAR -> {
                    startTime.set(Calendar.DAY_OF_YEAR, 1)
                    // The actual maximum of DAY_OF_YEAR is 365 or 366, depending on the year.
                    endTime.set(Calendar.DAY_OF_YEAR, endTime.getActualMaximum(Calendar.DAY_OF_YEAR))
                }
                TimeFilterEnum.LAST_YEAR -> {
                    startTime.add(Calendar.YEAR, -1)
                    startTime.set(Calendar.DAY_OF_YEAR, 1)
                    endTime.add(Calendar.YEAR, -1)
                    endTime.set(Calendar.DAY_OF_YEAR, endTime.getActualMaximum(Calendar.DAY_OF_YEAR))
                }
                TimeFilterEnum.LAST_7_DAYS -> {
                    // Today plus the six days before it makes 7 days. For LAST_30_DAYS, -29
                    // likewise includes today.
                    startTime.add(Calendar.DAY_OF_MONTH, -6)
                }
                TimeFilterEnum.LAST_30_DAYS -> {
                    startTime.add(Calendar.DAY_OF_MONTH, -29)
                }
                else -> {
                }
            }

            // Start is floored to 00:00:00.000 and end raised to 23:59:59.999, so the consumer
            // receives inclusive whole-day bounds.
            resetTimeInDayToStart(startTime)
            resetTimeInDayToEnd(endTime)
            consumer?.invoke(startTime, endTime)
        }

        fun resetTimeInDayToStart(time: Calendar) {
            // For a Gregorian calendar these minimums are all 0. The maximums in
            // resetTimeInDayToEnd are 23, 59, 59 and 999.
            time[Calendar.HOUR_OF_DAY] = time.getActualMinimum(Calendar.HOUR_OF_DAY)
            time[Calendar.MINUTE] = time.getActualMinimum(Calendar.MINUTE)
            time[Calendar.SECOND] = time.getActualMinimum(Calendar.SECOND)
            time[Calendar.MILLISECOND] = time.getActualMinimum(Calendar.MILLISECOND)
        }

        fun resetTimeInDayToEnd(time: Calendar) {
            time[Calendar.HOUR_OF_DAY] = time.getActualMaximum(Calendar.HOUR_OF_DAY)
            time[Calendar.MINUTE] = time.getActualMaximum(Calendar.MINUTE)
            time[Calendar.SECOND] = time.getActualMaximum(Calendar.SECOND)
            time[Calendar.MILLISECOND] = time.getActualMaximum(Calendar.MILLISECOND)
        }

        /**
         * Input that is null or unparseable makes convertStringToCalendar return null, and
         * convertDateToString(null) then returns null. Only a thrown exception produces the empty
         * string.
         */
        fun getTimeFormatFromString(
            time: String?,
            displayFormat: String = SERVER_DATE_TIME_PATTERN
        ): String? {
            return try {
                val calendar = convertStringToCalendar(time)
                return convertDateToString(calendar?.time, displayFormat)
            } catch (e: Exception) {
                GovCommon.handleException(e)
                ""
            }
        }

        /**
         * Parses and re-emits with the same pattern in English. The instant is written back in the
         * device's default zone. On a ParseException it returns null after printing the stack
         * trace.
         */
        fun convertDateTimeToDefaultFormat(
            date: String
        ): String? {
            var outputDate: String? = null
            val inputFormatter = SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH)
            try {
                val parsedDate: Date? = inputFormatter.parse(date)
                val outputFormatter = SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH)
                outputDate = outputFormatter.format(parsedDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return outputDate
        }

        /**
         * The body matches convertDateTimeToDefaultFormat: both parse and format use
         * SERVER_DATE_TIME_PATTERN. The output therefore keeps hours, minutes, seconds and millis,
         * and a parse failure returns null.
         */
        fun convertDateTimeToDefaultFormatWithoutHour(
            date: String
        ): String? {
            var outputDate: String? = null
            val inputFormatter = SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH)
            try {
                val parsedDate: Date? = inputFormatter.parse(date)
                val outputFormatter = SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.ENGLISH)
                outputDate = outputFormatter.format(parsedDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return outputDate
        }
    }
}

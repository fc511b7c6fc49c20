/*
 * Stateless static helpers: null-safe equality and string checks, a SHA-1 hex digest, relative and
 * absolute date text built on Android DateUtils and Time, readable file sizes, truncation, URL
 * extraction, clamping, maxima and indented Jackson JSON. The three relative-time formatters count
 * days the same way, as the difference of local Julian day numbers, and formatSmartTime picks
 * between the other two by that count. The compiled URL pattern is the only shared field.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import flipboard.app.R;
import flipboard.model.Image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaUtil {

    /**
     * Two nulls are equal; otherwise equals is called on the first argument.
     */
    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Two null images are the same. Otherwise both getImage() strings must be non-null and equal,
     * so two images whose strings are both null do not match.
     */
    public static boolean sameImage(Image imageA, Image imageB) {
        boolean samePhoto = true;
        if (imageA == null) {
            samePhoto = imageB == null;
        } else if (imageB == null) {
            samePhoto = false;
        } else {
            String photoA = imageA.getImage();
            String photoB = imageB.getImage();
            if ((photoA == null) || (photoB == null) || !photoA.equals(photoB))
                samePhoto = false;
        }
        return samePhoto;
    }

    /**
     * Unlike isEmpty, this also treats strings of only whitespace as blank.
     */
    public static boolean isBlank(String string) {
        return (string == null || string.trim().length() == 0);
    }

    public static boolean isEmpty(CharSequence string) {
        return (string == null || string.length() == 0);
    }

    /**
     * Walks both strings with separate indices and compares letters without regard to case, so
     * "Hello World" equals "helloworld". A space on one side steps the other index back, so that
     * side's character is compared again. Null arguments throw.
     */
    public static boolean equalsIgnoringSpaces(String a, String b) {
        int lastA = a.length();
        int lastB = b.length();
        int i = 0;
        int j = 0;
        while (i < lastA && j < lastB) {
            char va = a.charAt(i++);
            char vb = b.charAt(j++);
            if (va == vb) {
                continue;
            }
            if (va == ' ') {
                j--;
                continue;
            } else if (vb == ' ') {
                i--;
                continue;
            } else if (Character.toLowerCase(va) == Character.toLowerCase(vb))
                continue;
            else
                return false;
        }
        // Spaces left at the end of either string are used up, so "ab " still equals "ab". Any
        // other leftover character means a mismatch.
        while (i < lastA && a.charAt(i) == ' ') {
            i++;
        }
        while (j < lastB && b.charAt(j) == ' ') {
            j++;
        }
        return i == lastA && j == lastB;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String toStringOrNull(Object object) {
        return object != null ? object.toString() : null;
    }

    /**
     * Joins four bytes into an int, most significant first. Masking with 0xff stops negative bytes
     * from sign-extending into the higher bits.
     */
    private static int readInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 24) + ((bytes[offset + 1] & 0xff) << 16) + ((bytes[offset + 2] & 0xff) << 8)
                + (bytes[offset + 3] & 0xff);
    }

    public static String sha1Hex(String s) {
        try {
            // getBytes uses the platform default charset, so non-ASCII input is hashed in the
            // device's encoding.
            byte[] bytes = s.getBytes();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(bytes, 0, bytes.length);
            byte[] sha1hash = md.digest();
            // The 20-byte digest is read as five ints, each written as eight zero-padded hex
            // digits, which gives 40 characters.
            return Format.format("%08x%08x%08x%08x%08x",
                    readInt(sha1hash, 0),
                    readInt(sha1hash, 4),
                    readInt(sha1hash, 8),
                    readInt(sha1hash, 12),
                    readInt(sha1hash, 16));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA1: " + e.getMessage());
        }
    }

    // Dates

    public static CharSequence formatDateTime(Context context, long timeMillis) {
        int flags = DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, timeMillis, flags);
    }

    public static CharSequence formatElapsedTime(long elapsedSeconds) {
        return DateUtils.formatElapsedTime(elapsedSeconds);
    }

    /**
     * Returns the time relative to now: a minute ago, minutes or hours ago today,
     * a day ago for yesterday, otherwise the number of days ago.
     */
    public static CharSequence formatRelativeTime(Context context, long timestamp) {
        int[] shortAgo = new int[]{
                R.string.time_s_minutes_ago,
                R.string.time_s_hours_ago,
                R.string.time_s_days_ago,

                R.string.time_s_minutes_ago,
                R.string.time_s_hours_ago,
                R.string.time_s_days_ago
        };
        // Entries 0 to 2 are the minute, hour and day templates that take a number; entries 3 to 5
        // are the singular forms.
        int[] relative = new int[]{
                R.string.time_s_minutes_ago_nodigit,
                R.string.time_s_hours_ago_nodigit,
                R.string.time_s_days_ago_nodigit,

                R.string.time_minute_ago,
                R.string.time_hour_ago,
                R.string.time_day_ago,
        };

        long currentTimeMillis = System.currentTimeMillis();
        long time = currentTimeMillis;
        long delta = time - timestamp;
        long minutes = delta / 1000 / 60;
        long hours = delta / 1000 / 60 / 60;
        Time then = new Time();
        then.set(timestamp);
        Time now = new Time();
        now.set(currentTimeMillis);
        // Days are calendar days, not 24-hour spans: a time of 23:50 yesterday is one day back at
        // 00:10 today.
        int julianDay = Time.getJulianDay(timestamp, then.gmtoff);
        long days = Time.getJulianDay(time, now.gmtoff) - julianDay;

        // A minute or less, including any future timestamp, reads as a minute ago. For example, 3
        // hours back on the same day gives the hours template with 3, but if those 3 hours crossed
        // midnight the result is a day ago.
        if (minutes <= 1) {
            return context.getString(relative[3]);
        } else if (hours < 1) {
            return Format.format(context.getString(relative[0]), minutes);
        } else if (days == 0) {
            if (hours == 1) {
                return context.getString(relative[4]);
            } else {
                return Format.format(context.getString(relative[1]), hours);
            }
        } else if (days == 1) {
            return context.getString(relative[5]);
        }
        return Format.format(context.getString(relative[2]), days);
    }

    /**
     * Returns "just now" for the last five minutes, then minutes or hours ago,
     * then the weekday within a week, then the date (with the year after a year).
     */
    public static CharSequence formatTimeAgo(Context context, long timestamp) {
        long time = System.currentTimeMillis();
        long delta = time - timestamp;
        long minutes = delta / 1000 / 60;
        long hours = delta / 1000 / 60 / 60;
        Time then = new Time();
        then.set(timestamp);
        Time now = new Time();
        now.set(time);
        int julianDay = Time.getJulianDay(timestamp, then.gmtoff);
        long days = Time.getJulianDay(time, now.gmtoff) - julianDay;

        // Anything under five minutes, including future timestamps, reads as just now.
        if (delta < 5 * 60 * 1000) {
            return context.getString(R.string.time_just_now);
        }
        if (minutes < 60) {
            if (minutes == 1) {
                return context.getString(R.string.time_minute_ago_short);
            }
            return Format.format(context.getString(R.string.time_s_minutes_ago_short), minutes);
        }
        if (days == 0) {
            if (hours == 1) {
                return context.getString(R.string.time_hour_ago_short);
            }
            return Format.format(context.getString(R.string.time_s_hours_ago_short), hours);
        }
        if (days == 1) {
            return context.getString(R.string.time_day_ago);
        }
        // Within a week only the weekday is shown. Within a year the abbreviated month date is
        // shown without the year, and after that the year is included.
        if (days < 7) {
            int flags = DateUtils.FORMAT_SHOW_WEEKDAY;
            return DateUtils.formatDateTime(context, timestamp, flags);
        }
        if (days < 365) {
            int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR;
            return DateUtils.formatDateTime(context, timestamp, flags);
        }
        int flags = DateUtils.FORMAT_ABBREV_MONTH;
        return DateUtils.formatDateTime(context, timestamp, flags);
    }

    /**
     * Uses formatRelativeTime for the last five days and formatTimeAgo for older times.
     */
    public static CharSequence formatSmartTime(Context context, long timestamp) {
        long time = System.currentTimeMillis();
        Time then = new Time();
        then.set(timestamp);
        Time now = new Time();
        now.set(time);
        int julianDay = Time.getJulianDay(timestamp, then.gmtoff);
        long days = Time.getJulianDay(time, now.gmtoff) - julianDay;

        // Six or more calendar days back goes to formatTimeAgo; 0 to 5 days, or a future
        // timestamp, goes to formatRelativeTime.
        if (days > 5) {
            return formatTimeAgo(context, timestamp);
        } else {
            return formatRelativeTime(context, timestamp);
        }
    }

    /**
     * Uses the largest unit the value reaches: whole numbers from 10 TB, GB or MB and from 100 KB,
     * one decimal below those. For example, 1536 gives "1.5KB", 150000 gives "146KB" and 5 gives
     * "5". M is a long, so M * M does not overflow.
     */
    public static String formatFileSize(long bytes) {
        final long M = 1024 * 1024;
        if (bytes >= 10 * M * M) {
            return Format.format("%dTB", bytes / (M * M));
        } else if (bytes >= M * M) {
            return Format.format("%.1fTB", bytes / (float) (M * M));
        } else if (bytes >= 10 * M * 1024) {
            return Format.format("%dGB", bytes / (M * 1024));
        } else if (bytes >= M * 1024) {
            return Format.format("%.1fGB", bytes / (float) (M * 1024));
        } else if (bytes >= M * 10) {
            return Format.format("%dMB", bytes / (M));
        } else if (bytes >= M) {
            return Format.format("%.1fMB", bytes / (float) (M));
        } else if (bytes >= 100 * 1024) {
            return Format.format("%dKB", bytes / (M / 1024));
        } else if (bytes >= M / 1024) {
            return Format.format("%.1fKB", (float) (bytes / 1024f));
        } else if (bytes == 0) {
            return "0";
        }
        return Format.format("%d", bytes);
    }

    /**
     * For values of 2 and up this is the smallest power of two not below value: 5 gives
     * highestOneBit(4) << 1 = 8, and 8 gives highestOneBit(7) << 1 = 8.
     */
    public static int nextPowerOfTwo(int value) {
        return Integer.highestOneBit(value - 1) << 1;
    }

    public static String truncateWithEllipsis(String s, int maxLength) {
        // A string exactly maxLength long is still shortened.
        if (s == null || s.length() < maxLength) {
            return s;
        }
        int maxLengthWithEllipsis = maxLength - 3;

        // Searches back from index maxLength for a space to break at: with maxLength 20 and a
        // space at 15, the result is 15 characters plus '…'. With no space in the upper half, or
        // one within three of the limit, the cut falls at maxLength - 3.
        int cut = s.lastIndexOf(' ', maxLength);
        if (cut < maxLength / 2 /* not too much empty space */
                || cut + 3 >= maxLength) /* is too little room for elipsis */
            return s.substring(0, maxLengthWithEllipsis) + '…';
        else
            return s.substring(0, cut) + '…';
    }

    public static String capitalize(String s) {
        if (s != null && s.length() > 0) {
            return s.substring(0, 1).toUpperCase() + s.substring(1);
        }
        return s;
    }

    static Pattern urlPattern = Pattern.compile("\\b(([\\w-]+://?|www[.])[^\\s()<>]+(?:\\([\\w\\d]+\\)|([^[:punct:]\\s]|/)))");

    /**
     * @param s         the input string where URLs will be searched for.
     * @param minLength any URLs shorter than this will not be added to the result.
     * @return a set of all URLs found in s. May be modified by caller.
     */
    public static Set<String> extractUrls(String s, int minLength) {
        // The HashSet drops repeated URLs and does not keep their order.
        Set<String> urls = new HashSet<String>();
        Matcher matcher = urlPattern.matcher(s);
        while (matcher.find()) {
            if (matcher.group().length() >= minLength) {
                urls.add(matcher.group());
            }
        }
        return urls;
    }

    public static String stripUrls(String s) {
        return urlPattern.matcher(s).replaceAll("");
    }

    public static float clamp(float value, float min, float max) {
        // Bounds given in either order are swapped first, so clamp(5, 10, 0) returns 5.
        if (!(min < max)) {
            float temp = min;
            min = max;
            max = temp;
        }
        return Math.max(min, Math.min(value, max));
    }

    public static int clamp(int value, int min, int max) {
        if (min >= max) {
            int temp = min;
            min = max;
            max = temp;
        }
        return Math.max(min, Math.min(value, max));
    }

    public static String toJson(Object value) {
        // A new mapper is built on each call, with getter detection turned off, so getter methods
        // are not auto-detected as properties. If serialization fails, the stack trace is printed
        // and "Error" is returned.
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.disable(MapperFeature.AUTO_DETECT_GETTERS);
        String json = "Error";
        try {
            json = mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * With no arguments the result is Integer.MIN_VALUE.
     */
    public static int maxOf(int... value) {
        int maxValue = Integer.MIN_VALUE;
        for (int i : value) {
            maxValue = Math.max(maxValue, i);
        }
        return maxValue;
    }
}

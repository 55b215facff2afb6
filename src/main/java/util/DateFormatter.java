package util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The one date format the app sends and stores: "yyyy-MM-dd HH:mm:ss", which sorts as text. Each
 * thread gets its own formatter, since SimpleDateFormat is not thread-safe.
 */
public final class DateFormatter {

    private static final ThreadLocal<DateFormat> FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));

    private DateFormatter() {}

    public static DateFormat getDateFormat() {
        return FORMAT.get();
    }
}

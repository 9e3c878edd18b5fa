/*
 * Builds one error log entry and sends it to both the Android log and Firebase Crashlytics. A
 * caller creates a builder with a tag, text and optional exception. It may attach a JSON array and
 * narrow it by index and then by field names, and finally calls report or submit. Whatever JSON
 * value is left at the end is turned into a string and used as the only format argument for the
 * text. An exception, if any, goes to Log.e and is also recorded in Crashlytics.
 */
package app.devlog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Builds one error log line. The JSON picked by withArray, withIndex and withField is passed as the
 * single format argument.
 */
public class LogBuilder {

    /**
     * Holds all of the entry's state; withArray returns this same object, so calls made through
     * the returned interfaces change it.
     */
    private LogMessage message;

    private LogBuilder(String tag, String logText, Exception exception) {
        this.message = new LogMessage(tag, logText, exception);
    }

    public static LogBuilder create(String tag, String logText, Exception exception) {
        return new LogBuilder(tag, logText, exception);
    }

    /**
     * Without withArray, report() writes the text unformatted.
     */
    public IndexedLogBuilder withArray(JSONArray jsonArray) {
        this.message.array = jsonArray;
        return this.message;
    }

    public void report() {
        message.submit();
    }

    /**
     * Implements all three builder interfaces, so each chained step returns itself. The interface
     * types limit what can come next: an index only after an array, and fields only after an
     * index.
     */
    private static class LogMessage implements KeyedLogBuilder, IndexedLogBuilder, Loggable {

        private String tag;
        private String text;
        private Exception throwable;
        private List<Object> args;
        private JSONArray array;
        private JSONObject object;

        private LogMessage(String tag, String text, Exception exception) {
            this.tag = tag;
            this.text = text;
            this.throwable = exception;
            args = new ArrayList<>();
        }

        /**
         * Turns the surviving JSON value into one string argument, preferring the object over the
         * array. A failed optJSONObject lookup leaves both null, and args stays empty.
         */
        private void moveToArgs() {
            if (object != null) {
                args.add(object.toString());
                object = null;
            } else if (array != null) {
                args.add(array.toString());
                array = null;
            }
        }

        @Override
        public KeyedLogBuilder withIndex(int index) {
            if (array != null) {
                // optJSONObject gives null for an out-of-range index or an element that is not an
                // object. The array is dropped either way, so a bad index leaves no format
                // argument.
                object = array.optJSONObject(index);
                array = null;
            }

            return this;
        }

        @Override
        public void submit() {
            moveToArgs();
            // With no argument the text is logged as is, so percent signs in it are not read as
            // format codes.
            if (args.isEmpty()) {
                if (throwable == null) {
                    Log.e(tag, text);
                } else {
                    Log.e(tag, text, throwable);
                }
                FirebaseCrashlytics.getInstance().log(text);
            } else {
                Object[] objects = args.toArray(new Object[args.size()]);
                // Formats with the device locale. For example, text "bad item %s" with the object
                // {"a":1} gives "bad item {"a":1}". If the text has more specifiers than the
                // single argument, String.format throws.
                String result = String.format(Locale.getDefault(), text, objects);
                if (throwable == null) {
                    Log.e(tag, result);
                } else {
                    Log.e(tag, result, throwable);
                }
                FirebaseCrashlytics.getInstance().log(result);
            }
            // Besides going to Log.e above, the exception is recorded separately in Crashlytics.
            if (throwable != null) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }

        @Override
        public KeyedLogBuilder withField(String key) {
            if (object != null) {
                // Steps one level into the object. A missing key or a value that is not an object
                // sets it to null, and any later withField calls then do nothing.
                object = object.optJSONObject(key);
            }
            return this;
        }
    }

    public interface Loggable {
        void submit();
    }

    public interface IndexedLogBuilder extends Loggable {
        KeyedLogBuilder withIndex(int index);
    }

    public interface KeyedLogBuilder extends Loggable {
        KeyedLogBuilder withField(String key);
    }
}

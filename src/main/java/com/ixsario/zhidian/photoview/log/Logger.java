package com.ixsario.zhidian.photoview.log;

/**
 * Logging facade with one pair per level (debug, error, info, verbose, warn). The second method of
 * each pair also logs a Throwable. Signatures and int returns match android.util.Log, so an
 * implementation can pass each call straight through.
 */
public interface Logger {

    /**
     * Send a DEBUG log message. tag identifies the source, usually the calling class or activity.
     * msg is the text to log.
     */
    int d(String tag, String msg);

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    int d(String tag, String msg, Throwable tr);

    /**
     * Send an ERROR log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    int e(String tag, String msg);

    /**
     * Send an ERROR log message and log the exception.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    int e(String tag, String msg, Throwable tr);

    /**
     * Send an INFO log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    int i(String tag, String msg);

    /**
     * Send an INFO log message and log the exception.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    int i(String tag, String msg, Throwable tr);

    /**
     * Send a VERBOSE log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    int v(String tag, String msg);

    /**
     * Send a VERBOSE log message and log the exception.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    int v(String tag, String msg, Throwable tr);

    /**
     * Send a WARN log message.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     */
    int w(String tag, String msg);

    /**
     * Send a WARN log message and log the exception.
     *
     * @param tag
     *            Used to identify the source of a log message. It usually identifies the class or
     *            activity where the log call occurs.
     * @param msg
     *            The message you would like logged.
     * @param tr
     *            An exception to log
     */
    int w(String tag, String msg, Throwable tr);
}

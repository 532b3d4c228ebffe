/*
 * Gates debug, info and error console output on a static enabled flag, which starts false and is
 * not changed in this class. Exceptions are always printed to standard error, and when enabled are
 * also queued as LogEntry records. writeToFile appends to pending under a lock and submits a drain
 * task to pool 4 only when none is running. The task writes entries from the head and removes each
 * after writing it. hasPending clears flushing under the same lock once the queue is empty, so an
 * entry added later starts a new drain. Each entry is appended to a per-day file named from the
 * date and the file name.
 */
package com.milavia.components.log;

import android.util.Log;

import com.milavia.components.e.Completion;
import com.milavia.components.net.ThreadPools;
import com.milavia.components.utils.StoragePaths;
import com.milavia.components.utils.StringUtils2;
import com.milavia.components.utils.WeakTaskRunnable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Vector;

public class Logger {

    /**
     * Off by default; while false, debug, info and error print nothing and logException skips the
     * file write.
     */
    private static boolean enabled = false;

    /**
     * True while a drain task is queued or running; it is read and written only while holding the
     * pending lock, so at most one drain runs at a time.
     */
    private static boolean flushing = false;

    private static Vector<LogEntry> pending = new Vector<>();

    public static void debug(String tag, String message) {
        if (!enabled || message == null) return;
        Log.d("TRVideo " + tag, message);
    }

    public static void logException(Throwable e) {
        if (e == null) return;
        // Printed before the enabled check, so the trace reaches standard error even when logging
        // is off.
        e.printStackTrace();
        if (!enabled) return;
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        // Closing flushes the PrintWriter, so the whole trace is in the StringWriter before it is
        // read.
        printWriter.close();
        // Queued under tag "d" and file name "Exception", so traces land in that day's
        // <date>_Exception_log.txt.
        writeToFile("d", "Exception", stringWriter.toString());
    }

    public static void error(String message) {
        if (message == null) return;
        if (enabled) Log.e("TRVideo", message);
    }

    public static void info(String message) {
        if (!enabled || message == null) return;
        Log.d("TRVideo", message);
    }

    private static class LogEntry {
        private String tag;
        private String fileName;
        private String message;

        public LogEntry(String tag, String fileName, String message) {
            this.tag = tag;
            this.fileName = fileName;
            this.message = message;
        }

        /**
         * Appends one line of time, tag, file name and message, separated by four spaces, to <log
         * dir><date>_<fileName>_log.txt. Any failure is printed and swallowed, so the drain loop
         * treats the entry as written and removes it.
         */
        public void write() {
            FileWriter fileWriter = null;
            BufferedWriter bufWriter = null;
            try {
                Date dateTime = new Date();
                String date = StringUtils2.formatDate(dateTime),
                        time = StringUtils2.formatDateTime(dateTime);
                StringBuilder builder = new StringBuilder();
                builder.append(time);
                builder.append("    ");
                builder.append(tag);
                builder.append("    ");
                builder.append(fileName);
                builder.append("    ");
                builder.append(message);
                // Together with newLine() below, each entry is followed by two line breaks.
                builder.append("\r\n");
                String dir = StoragePaths.getLogDir();
                File file = new File(dir + date + "_" + fileName + "_log.txt");
                if (!file.exists()) {
                    try {
                        // A failure here is only printed; the append-mode FileWriter below creates
                        // a missing file itself or throws into the outer catch.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fileWriter = new FileWriter(file, true);
                bufWriter = new BufferedWriter(fileWriter);
                bufWriter.write(builder.toString());
                bufWriter.newLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the BufferedWriter flushes it and closes the FileWriter under it, so
                    // the second close has nothing left to do.
                    if (bufWriter != null) bufWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fileWriter != null) fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clearing flushing under the same lock that writeToFile uses to add means a new entry is
     * either seen by the running loop or starts a new drain.
     */
    private static boolean hasPending() {
        synchronized (pending) {
            if (pending.size() > 0) return true;
            flushing = false;
            return false;
        }
    }

    /**
     * Returns immediately after queuing; the actual disk write happens later on the pool thread.
     */
    private static void writeToFile(String tag, String fileName, String message) {
        synchronized (pending) {
            pending.add(new LogEntry(tag, fileName, message));
            // A drain is already active and will reach this entry.
            if (flushing) return;
            flushing = true;
        }
        ThreadPools.getPool(4).submit(new WeakTaskRunnable(new Completion() {
            @Override
            public void onComplete() {
                while (hasPending()) {
                    try {
                        // The head is removed only after write returns, so entries reach disk in
                        // the order they were queued.
                        LogEntry entry = pending.get(0);
                        entry.write();
                        pending.remove(0);
                    } catch (Exception e) {
                        // When enabled, this queues the error behind the current entries instead
                        // of starting another drain, because flushing is still true.
                        logException(e);
                    }
                }
            }
        }));
    }
}

/*
 * Static helper that appends text lines to a log file under base/log on external storage. The file
 * is named after the name given to getfileName, with its path and extension removed. getfileName
 * and getStartTime must run before the first writeLog, because the file is opened lazily from
 * vfileName and its header records vstartTime. Every line also goes to logcat, even when no file
 * could be opened. All state is static, so the whole process shares one open log until shutdown.
 */
package com.renvovia.plugins.fileReader;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

public class LogUtil {
    static PrintWriter outFile;
    static File logfile;
    static String vfileName;
    static int vstartTime;

    private static void initialize() {
        try {
            File root = Environment.getExternalStorageDirectory();
            // When storage is not writable, outFile stays null and each later writeLog tries to
            // open the file again.
            if (root.canWrite()) {
                Calendar cal = Calendar.getInstance();

                String suf = cal.get(Calendar.DAY_OF_YEAR) + "-"
                        + cal.get(Calendar.HOUR_OF_DAY) + "-"
                        + cal.get(Calendar.MINUTE) + "-" +
                        cal.get(Calendar.SECOND);
                // hh is a 12-hour clock, and the header carries no AM/PM marker.
                CharSequence s = DateFormat.format("hh:mm:ss ", new Date().getTime());
                String fileName = removeExtension(LogUtil.vfileName);
                File dir = new File(root + "/base/log/");
                dir.mkdirs();
                logfile = new File(dir, fileName +".log");

                // FileWriter without append replaces an existing file of the same name, so
                // reopening after shutdown starts that log over.
                FileWriter logwriter = new FileWriter(logfile);
                outFile = new PrintWriter(logwriter);
                outFile.write("<root>" + "\n");
                // Example: start time 120 at 03:04:05 writes "<start>120,03:04:05</start>"; trim
                // removes the pattern's trailing space.
                outFile.write("<start>" + vstartTime + "," + s.toString().trim() + "</start>"+"\n");
            }

        } catch (IOException e) {
            Log.e("LogToSD", "Could not write to file: " + e.getMessage());
        }
    }

    /**
     * Example: "/sdcard/data/run.v1.csv" gives "run.v1". Only the last dot counts, and a name such
     * as ".log" becomes empty.
     */
    public static String removeExtension(String s) {

        String separator = System.getProperty("file.separator");
        String filename;

        // Remove the path upto the filename.
        int lastSeparatorIndex = s.lastIndexOf(separator);
        if (lastSeparatorIndex == -1) {
            filename = s;
        } else {
            filename = s.substring(lastSeparatorIndex + 1);
        }

        // Remove the extension.
        int extensionIndex = filename.lastIndexOf(".");
        if (extensionIndex == -1)
            return filename;

        return filename.substring(0, extensionIndex);
    }

    /**
     * Stores the name that the log file is derived from and returns it. It takes effect only when
     * a file is next opened.
     */
    public static String getfileName(String fileName) {
        LogUtil.vfileName = fileName;
        return vfileName;
    }

    /**
     * Stores the value for the next header written and returns it; an already open file keeps its
     * old header.
     */
    public static int getStartTime(int startTime) {
        LogUtil.vstartTime = startTime;
        return vstartTime;
    }

    public static void writeLog(String text, String s){
        if (outFile == null) {
            initialize();
        }
        // If the file was deleted while open, this closes it and starts a fresh file with a new
        // header.
        if (outFile != null && !logfile.exists()) {
            shutdown();
            initialize();
        }

        Calendar cal = Calendar.getInstance();

        String timeStamp = cal.get(Calendar.MINUTE) + ":"
                + cal.get(Calendar.SECOND)  + "."
                + cal.get(Calendar.MILLISECOND);
        // Nothing is written to a file when external storage could not be opened.
        if (outFile != null) {
            // text and s are joined with no separator between them.
            outFile.write(text+s+"\n");
            // Flushing after each line puts it on disk even if shutdown is never called.
            outFile.flush();
        }
        // The logcat copy trims both parts, unlike the file copy.
        Log.v("LogToSD", text.trim() + s.trim());
    }
    public static void shutdown() {

        if (outFile != null) {
            outFile.close();
            // The next writeLog opens a new file rather than writing to the closed one.
            outFile = null;
        }
    }


}

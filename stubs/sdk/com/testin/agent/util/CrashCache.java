package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.base.Logger;
import com.testin.agent.data.CrashInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Testin SDK's crash cache: crashes not reported yet, one JSON line each, in a
 * file of the app's files dir; and the report content of a crash.
 */
public class CrashCache {

    private static final String TAG = "CrashCache";
    private static final String FILE_NAME = "testin_crash_cache";

    /**
     * Adds the crash to the cache, after the ones already there.
     */
    public static synchronized void save(Context context, CrashInfo info) {
        try {
            List<String> lines = load(context);
            lines.add(info.toJson().toString());
            store(context, lines);
        } catch (JSONException e) {
            Logger.error(TAG, "Crash not cached: " + e);
        }
    }

    /**
     * Content of a submitted crash: the whole record.
     */
    public static JSONObject toSubmitContent(CrashInfo info) {
        try {
            return info.toJson();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Content of a caught exception: the record without the crash type.
     */
    public static JSONObject toExceptionContent(CrashInfo info) {
        JSONObject content = toSubmitContent(info);
        content.remove("crashType");
        return content;
    }

    /**
     * @return the cached lines, oldest first; empty when nothing is cached or the file is unreadable
     */
    public static synchronized List<String> load(Context context) {
        List<String> lines = new ArrayList<>();
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            Logger.error(TAG, "Cache not read: " + e);
        }
        return lines;
    }

    /**
     * Replaces the cache with the given lines.
     */
    public static synchronized void store(Context context, List<String> lines) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            Logger.error(TAG, "Cache not written: " + e);
        }
    }
}

/*
 * Holds process-wide values the rest of the app reads and writes, plus small helpers: the XML
 * pull-parser steps the menu and message parsers share, stream reading, dotted version comparison,
 * and wiping the app's stored data. The two static fields are shared state that tests reset before
 * every start, so nothing here keeps per-screen data.
 */
package com.peldalix.priority;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shared state and helpers: the server's version and the keyboard type the page asked for, the
 * XML reading steps of the parsers, and the app's stored data.
 */
public class Utils {

    // "0" until PreLoginInitCallback gives the server's version; compared with versionCompare.
    public static String serverVersion = "0";

    // "text", "numeric" or "" (the WebView's own input type).
    public static String keyboardType = "";

    /**
     * Skips the element the parser is on, with all its children, and leaves the parser on its end
     * tag.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The depth count below assumes the parser is already one level inside the element, which
        // holds only on its start tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        // Depth rises on each nested start tag and falls on each end tag; for <a><b/></a> it goes
        // 1, 2, 1, 0 and stops on </a>. Text and other events leave it unchanged.
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the text of the element the parser is on ("" when empty) and leaves the parser on
     * its end tag.
     */
    public static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        // Only a TEXT event needs nextTag to reach the end tag; an empty element such as <title/>
        // gives END_TAG at once, so the parser is already there and "" is returned.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public static String convertStreamToString(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty stream has no token and yields "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Compares dotted numeric versions part by part; a missing part counts as 0. Negative when a
     * is older than b, 0 when equal, positive when newer: "17.0.26" is older than "17.1.0". A null
     * a (a server that sent no version) counts as "0".
     */
    public static int versionCompare(String a, String b) {
        String[] aParts = (a == null ? "0" : a).split("\\.");
        String[] bParts = b.split("\\.");
        // Runs to the longer part count and pads with 0, so "17.1" against "17.1.0" compares
        // 17=17, 1=1, 0=0 and returns 0. A non-numeric part makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                return Integer.compare(aPart, bPart);
            }
        }
        return 0;
    }

    /**
     * Clears the default SharedPreferences and removes the app's cache and files.
     */
    public static void clearApplicationData(Context context) {
        // commit writes synchronously, so the preferences are gone before the files are removed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        deleteContents(context.getCacheDir());
        deleteContents(context.getFilesDir());
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a plain file or an unreadable directory, which ends the
        // recursion; each child directory is emptied first so its own delete can succeed.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}

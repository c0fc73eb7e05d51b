/*
 * Turns an XML string into a list of MainMenuItem objects, one per Menu element directly under a
 * MenuRoot root. parse sets up a pull parser and hands it to readMenuRoot, which calls readEntry
 * for each Menu child; readEntry copies known child elements into the item's setters and passes
 * unknown ones to Utils.skip. Each reader must leave the parser on the end tag of the element it
 * consumed, since the enclosing loop stops at the first END_TAG it sees.
 */
package com.peldalix.priority.ui.ui.mainMenu;

import android.util.Log;
import android.util.Xml;

import com.peldalix.priority.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MenuXmlParser {

    /**
     * With ns null, require accepts the expected tag in any namespace.
     */
    private static final String ns = null, TAG = MenuXmlParser.class.getSimpleName();


    public List<MainMenuItem> parse(String stringFromPriority) throws XmlPullParserException, IOException {

        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, tag names are compared as written, prefix included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(stringFromPriority));
        // Moves to the first start tag so readMenuRoot can require MenuRoot. Whitespace before the
        // root is skipped.
        parser.nextTag();

        return readMenuRoot(parser);
    }


    private List<MainMenuItem> readMenuRoot(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<MainMenuItem> menus = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "MenuRoot");
        // The loop ends at MenuRoot's end tag; text and other non-start events between children
        // are passed over by the check below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            // Starts by looking for the entry tag
            if (name.equals("Menu")) {
                menus.add(readEntry(parser));
            } else {
                Utils.skip(parser);
            }
        }
        return menus;
    }


    private MainMenuItem readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A repeated element overwrites the earlier value, and an absent one keeps MainMenuItem's
        // default: enabled 1, the other numbers 0 and the strings null.
        parser.require(XmlPullParser.START_TAG, ns, "Menu");
        MainMenuItem mainMenuItem = new MainMenuItem();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("exec")) {
                // Integer.parseInt throws NumberFormatException when the element's text is not a
                // plain integer, and that unchecked exception propagates out of parse.
                mainMenuItem.setExec(Integer.parseInt(Utils.readText(parser)));
            } else if (name.equals("ename")) {
                mainMenuItem.setName(Utils.readText(parser));
            } else if (name.equals("etype")) {
                mainMenuItem.setEType(Utils.readText(parser));
            } else if (name.equals("userreport")) {
                mainMenuItem.setUserReport(Utils.readText(parser));
            }  else if (name.equals("selected")) {
                mainMenuItem.setSelected(Integer.parseInt(Utils.readText(parser)));
            } else if (name.equals("type")) {
                mainMenuItem.setType(Utils.readText(parser));
            }else if (name.equals("maydesign")) {
                mainMenuItem.setMayDesign(Integer.parseInt(Utils.readText(parser)));
            } else if (name.equals("help")) {
                mainMenuItem.setHelp(Utils.readText(parser));
            } else if (name.equals("enabled")) {
                mainMenuItem.setEnabled(Integer.parseInt(Utils.readText(parser)));
            } else if (name.equals("checked")) {
                mainMenuItem.setChecked(Integer.parseInt(Utils.readText(parser)));
            } else if (name.equals("multicomp")) {
                mainMenuItem.setMultiComp(Integer.parseInt(Utils.readText(parser)));
            } else if (name.equals("zoomtitle")) {
                mainMenuItem.setZoomTitle(Utils.readText(parser));
            } else if (name.equals("mymenu")) {
                mainMenuItem.setMyMenu(Integer.parseInt(Utils.readText(parser)));
            } else if (name.equals("icontype")) {
                mainMenuItem.setIconType(Utils.readText(parser));
            } else if (name.equals("title")) {
                mainMenuItem.setTitle(Utils.readText(parser));
            } else {
                Utils.skip(parser);
            }
        }
        Log.i(TAG, "mainMenuItem: " + mainMenuItem.toString());
        return mainMenuItem;
    }



}

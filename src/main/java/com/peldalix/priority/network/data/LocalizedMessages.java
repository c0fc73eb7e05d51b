/*
 * Parses the localized-messages XML sent with the init callback into MessageValueItem objects,
 * mapping each message number to a named Messages constant. parse expects a root Messages element
 * holding ExtMessage entries, each with num and message children. readEntry turns the num into a
 * Messages constant through a lookup table built once when the enum loads. Numbers not in the enum
 * produce items with a null message, which InitAfterLoginCallbackObject skips.
 */
package com.peldalix.priority.network.data;

import android.util.Log;
import android.util.Xml;

import com.peldalix.priority.Utils;
import com.peldalix.priority.ui.ui.screens.login.MessageValueItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LocalizedMessages {
    private static final String TAG = "LocalizedMessages";

    public enum Messages{
        /**
         * Each constant pairs the name returned by toString with the number the XML uses. Numbers
         * must stay distinct, because the lookup table keeps only the last constant for each
         * number.
         */
        TOOLS_CHANGE_SERVER("ToolsChangeServer",1251),
        NAVIGATION_MAIN_MENU("NavigationMainMenu",1039),
        NAVIGATION_FAVORITE_MENU("NavigationFavoriteMenu",1009),
        NAVIGATION_SEARCH_MENU("NavigationSearchMenu",191),
        NAVIGATION_TOOLS_MENU("NavigationToolsMenu",192),
        NAVIGATION_BACK_BUTTON("NavigationBackButton",78),
        LANGUAGE_CHANGED_RESTART("languageChangedRestart",95),
        LANGUAGE_CHANGE_RELOGIN("languageChangeRelogin",96),
        LOGIN_USER_NAME_LABEL("LoginUsernameLabel",3004),
        LOGIN_PASSWORD_LABEL("LoginPasswordLabel",3005),
        ENTER("Enter",3006),
        LOGIN_ERROR_WRONG_API_VERSION("LoginErrorWrongApiVersion",3007),
        EDIT_TEXT_FOR_INVOICING_UPDATE("EditTextForInvoicingUpdate",1277),
        EDIT_TEXT_FOR_INVOICING_CANCEL("EditTextForInvoicingCancel",401),
        EXIT_NOTIFICATION("ExitNotification",6);

        private int number;
        private String messageName;

        Messages(String messageName, int number){
            this.number = number;
            this.messageName = messageName;
        }

        public int getNumber() {
            return number;
        }


        /**
         * Filled by the static block below, which runs after all constants exist, so every
         * constant is present before getMessageTypeFromNumber is first used.
         */
        private static final HashMap<Integer,Messages> messagesMap = new HashMap<Integer,Messages>();

        static{
            for (Messages type: Messages.values()){
                messagesMap.put(type.getNumber(), type);
            }
        }

        /**
         * Returns null for any number not listed above.
         */
        public static Messages getMessageTypeFromNumber (int number){
            return messagesMap.get(number);
        }

        @Override
        public String toString() {
            return messageName;
        }
    }

    /**
     * A null namespace lets require match element names regardless of namespace.
     */
    private static final String ns = null;

    public static List<MessageValueItem> parse(String messageXml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(messageXml));
        // Moves to the first start tag, skipping the prolog and whitespace, so the root can be
        // checked next.
        parser.nextTag();
        return parseMessages(parser);
    }

    private static List<MessageValueItem> parseMessages(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<MessageValueItem> messagesValuesItems = new ArrayList<MessageValueItem>();

        // Throws XmlPullParserException unless the current element is Messages.
        parser.require(XmlPullParser.START_TAG, ns, "Messages");
        // Runs until the root's own end tag. This relies on readEntry and Utils.skip each
        // consuming a whole child element, so nested end tags never reach this loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the ExtMessage tag
            if (name.equals("ExtMessage")) {
                messagesValuesItems.add(readEntry(parser));
            } else {
                Utils.skip(parser);
            }
        }
        return messagesValuesItems;
    }


    private static MessageValueItem readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "ExtMessage");
        // Children that are absent from the entry leave the matching field unset on the returned
        // item.
        MessageValueItem messageValueItem = new MessageValueItem();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("num")){
                // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                // exception escapes parse. Example: num 192 yields NAVIGATION_TOOLS_MENU, while a
                // number absent from the enum leaves the message null.
                int number = Integer.parseInt(Utils.readText(parser));
                Messages message = Messages.getMessageTypeFromNumber(number);
                messageValueItem.setMessage(message);
            } else if (name.equals("message")){
                messageValueItem .setValue(Utils.readText(parser));
            } else {
                Utils.skip(parser);
            }
        }
        Log.i(TAG, "message: "+ messageValueItem.getMessage()+ " , messageValueItem: " + messageValueItem.getValue()+"\n");
        return messageValueItem;
    }


}

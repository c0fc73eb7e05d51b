/*
 * Turns the loosely typed params map of the post-login init callback into typed fields.
 * parseParams reads the user name, two flags sent as numbers, and a Messages XML string. The XML
 * goes through LocalizedMessages.parse, and known message types fill the navigation, tools,
 * invoicing and exit titles. Nothing is filled until parseParams runs, which
 * PriorityScriptImpl.InitCallback does right after Gson builds the object; before that every
 * getter returns null or false. Keys missing from the map leave the matching fields at their
 * defaults.
 */
package com.peldalix.priority.network.data;

import android.util.Log;

import com.peldalix.priority.ui.ui.screens.login.MessageValueItem;

import java.util.ArrayList;

public class InitAfterLoginCallbackObject extends CallbackParamsObject {
    private static final String NAVIGATION_TOOLS_MENU = "NavigationToolsMenu";
    private static final String NAVIGATION_SEARCH_MENU = "NavigationSearchMenu";
    private static final String NAVIGATION_FAVORITE_MENU = "NavigationFavoriteMenu";
    private static final String NAVIGATION_MAIN_MENU = "NavigationMainMenu";
    private static final String NAVIGATION_BACK_BUTTON = "NavigationBackButton";
    private static final String TOOLS_CHANGE_SERVER = "ToolsChangeServer";
    private static final String TAG = "InitAfterLoginCallbackObject";

    /**
     * Keys that parseParams looks up in the params map.
     */
    public static final String USER_NAME = "UserName";
    public static final String TOP_MENU_SHOW = "TopMenuShow";
    public static final String IS_KEYBOARD_ON = "isKeyboardOn";
    /**
     * Defaults to false and stays false unless the params hold the isKeyboardOn key.
     */
    private boolean isKeyboardOn = false;
    public static final String MESSAGES = "Messages";

    private String userName;
    /**
     * Titles filled from the Messages XML; each stays null unless an item with the matching
     * message type appears.
     */
    private String menuToolsTitle, menuSearchTitle, menuFavoriteTitle, menuMainTitle, menuBackTitle;
    private String toolsChangeServerTitle;
    private String editTextForInvoicingUpdate;
    private String editTextForInvoicingCancel;
    private String exitNotification;

    private boolean topMenuShow;
    private ArrayList<MessageValueItem> messageValueItems;


    public void parseParams(){
        if (getParams().containsKey(USER_NAME)){
            userName = (String) getParams().get(USER_NAME);
        }
        if (getParams().containsKey(TOP_MENU_SHOW)){
            // The value is cast to Double, the type Gson gives JSON numbers held as Object. Only 1
            // gives true, so 0 and 2 both give false.
            topMenuShow = (Double)getParams().get(TOP_MENU_SHOW) == 1.0;
        }
        if (getParams().containsKey(IS_KEYBOARD_ON)){
            isKeyboardOn = (Double)getParams().get(IS_KEYBOARD_ON) == 1.0;
        }
        if (getParams().containsKey(MESSAGES)){
            // The XML arrives as one string value in the map and is parsed here.
            String messagesXml = (String)getParams().get(MESSAGES);
            if (getParams() != null) {
                try {
                    // Throws on malformed XML or a non-numeric num element. The catch below then
                    // logs the error, and any titles set before the failing point stay set.
                    messageValueItems = (ArrayList<MessageValueItem>) LocalizedMessages.parse(messagesXml);
                    for (int i = 0; i < messageValueItems.size(); i++){
                        MessageValueItem messageValueItem = messageValueItems.get(i);
                        // Items whose num is not a known message number carry a null message and
                        // are skipped; the check also keeps null out of the switch. Example: an
                        // item with num 1251 and value "Change" sets toolsChangeServerTitle to
                        // "Change".
                        if (messageValueItem != null && messageValueItem.getMessage() != null) {
                            String value = messageValueItem.getValue();
                            // Case labels name LocalizedMessages.Messages constants. Types not
                            // listed, such as the login labels, are ignored, and if a type appears
                            // twice the later value wins.
                            switch (messageValueItem.getMessage()) {
                                case NAVIGATION_TOOLS_MENU:
                                    menuToolsTitle = value;
                                    break;
                                case NAVIGATION_SEARCH_MENU:
                                    menuSearchTitle = value;
                                    break;
                                case NAVIGATION_FAVORITE_MENU:
                                    menuFavoriteTitle = value;
                                    break;
                                case NAVIGATION_MAIN_MENU:
                                    menuMainTitle = value;
                                    break;
                                case NAVIGATION_BACK_BUTTON:
                                    menuBackTitle = value;
                                    break;
                                case TOOLS_CHANGE_SERVER:
                                    toolsChangeServerTitle = value;
                                    break;
                                case EDIT_TEXT_FOR_INVOICING_UPDATE:
                                    editTextForInvoicingUpdate = value;
                                    break;
                                case EDIT_TEXT_FOR_INVOICING_CANCEL:
                                    editTextForInvoicingCancel = value;
                                    break;
                                case EXIT_NOTIFICATION:
                                    exitNotification =value;
                                    break;
                            }
                        }

                    }
                } catch (Throwable e) {
                    Log.e(TAG, "LocalizedMessages parse :" + messagesXml + ", failed");
                    e.printStackTrace();
                }
            }
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getMenuToolsTitle() {
        return menuToolsTitle;
    }

    public String getMenuSearchTitle() {
        return menuSearchTitle;
    }

    public String getMenuFavoriteTitle() {
        return menuFavoriteTitle;
    }

    public String getMenuMainTitle() {
        return menuMainTitle;
    }

    public String getMenuBackTitle() {
        return menuBackTitle;
    }

    public String getToolsChangeServerTitle() {
        return toolsChangeServerTitle;
    }

    public String getEditTextForInvoicingUpdate() {
        return editTextForInvoicingUpdate;
    }

    public String getEditTextForInvoicingCancel() {
        return editTextForInvoicingCancel;
    }

    public String getExitNotification() {
        return exitNotification;
    }

    public boolean isTopMenuShow() {
        return topMenuShow;
    }

    public boolean isKeyboardOn() {
        return isKeyboardOn;
    }

    /**
     * Null when the params had no Messages key or parsing failed before assignment; otherwise it
     * holds every parsed item, including ones with unknown types.
     */
    public ArrayList<MessageValueItem> getMessageValueItems() {
        return messageValueItems;
    }


}

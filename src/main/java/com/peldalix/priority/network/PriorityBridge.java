/*
 * Drives the JavaScript running in one WebView from native code. Each public method builds a
 * JavaScript call string, quoting and escaping its arguments, and hands it to send. send switches
 * to the activity's UI thread and either evaluates the string or loads it as a URL. Methods that
 * take a PriorityBridgeResultListener wrap it in a ValueCallback that logs the script's return
 * value and forwards it tagged with a PriorityBridgeMethodType constant. One bridge is shared
 * through getInstance, and it must have been built with a real activity and WebView before any
 * method sends, since send uses both.
 */
package com.peldalix.priority.network;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.peldalix.priority.network.data.MenuChangedCallbackObject;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuItem;

public class PriorityBridge {
    public static final String TAG = "PriorityBridge";

    /**
     * Target of every script sent; set only in the constructor, so a bridge stays bound to the
     * WebView it was built with.
     */
    private WebView mWebView;
    /**
     * Shared bridge returned by getInstance; replaced whenever getInstance receives a non-null
     * activity.
     */
    private static PriorityBridge instance;

    //activity containing the WebView, used to run calls on the UI thread
    private final Activity activity;

    /**
     * Receives the value the WebView reports for an evaluated call, with the method that sent it.
     * From evaluateJavascript this arrives JSON-encoded, so a returned JS string keeps its quotes,
     * and it is delivered on the UI thread. Calls that go through loadUrl never reach it, and with
     * a null listener the value is only logged.
     */
    public interface PriorityBridgeResultListener {
        void onResultReceived(PriorityBridgeMethodType methodType, String value);
    }
    /**
     * Tags a result with the bridge method that produced it; each result-returning method below
     * uses a different one of these constants, so a single listener can tell the replies apart.
     */
    public enum PriorityBridgeMethodType {

        LOGIN,
        FAVORITE_ADD_REMOVE,
        FORM_COMMAND,
        TOP_MENU_SHOW_HIDE,
        OPEN_NAVIGATION_DIALOG,
        MINIMIZE_ALL,
        GET_API_VERSION,
        KEYBOARD_BUTTON_CLICK,
        MENU_RIGHT_CLICK,
        CLOSE_BUTTON_CLICK,
        FIND_ENTITY,
        MENU_CLICK_NEW,
        OPEN_QUERY_GEN,
        SERVER_PATH
    }

    private PriorityBridge(Activity activity, WebView mWebView) {
        this.mWebView = mWebView;
        this.activity = activity;
    }

    /**
     * A call with an activity (a new MainActivity and its WebView) replaces the kept instance.
     * Calls with null arguments get the instance last made.
     */
    public static PriorityBridge getInstance(Activity activity, WebView webView){
        // A non-null activity always rebuilds the bridge, even when one exists, so references
        // taken from an earlier call keep pointing at the old activity and WebView. A null
        // activity builds only when nothing exists yet, which leaves the bridge with a null
        // activity.
        if(instance == null || activity != null) {
            instance = new PriorityBridge(activity, webView);
        }
        return instance;
    }


    /**
     * Sends the provided string data back to the JavaScript context in the WebView.
     *
     * The string is sent using the 'javascript:' pseudo protocol which allows Java code to
     * evaluate JavaScript. Depending on the Android version, the function uses either
     * `evaluateJavascript` or `loadUrl` to pass the data.
     *
     * @param data The string data to send back to JavaScript. Note that the data should be
     *             properly formatted to be executed as JavaScript code since it's sent using
     *             the 'javascript:' pseudo protocol.
     */
    private void send(String data, final ValueCallback<String> resultCallback) {
        // Login calls carry credentials, so their content is not logged
        Log.i(TAG, "Sending... " + (data.contains("customLogin(") ? "javascript:customLogin(...)" : data));
        // Ensure this operation is performed on the UI thread
        activity.runOnUiThread(new Runnable() {
            // runOnUiThread runs this at once when already on the UI thread and otherwise posts
            // it, so the script may execute after send returns; WebView calls have to happen on
            // that thread.
            @Override
            public void run() {
                // Only strings containing "javascript:" are evaluated, and only on API 19 and up.
                // Anything else, such as a plain URL handed to sendServerPath, goes to loadUrl,
                // which never calls resultCallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && data.contains("javascript:")) {
                    // If the Android version is Kitkat (API 19) or newer, use evaluateJavascript
                    mWebView.evaluateJavascript(data, resultCallback);
                } else {
                    // If the Android version is older, use loadUrl
                    // This part of the code doesn't support result callback
                    mWebView.loadUrl(data);
                }
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null value comes back as null, and string concatenation then writes the letters null
        // between the quotes, so the script receives the string 'null'.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: it's becomes it\'s and a\b becomes a\\b; doing the quote
        // step first would turn it's into it\\'s, where the quote ends the literal.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public void sendKeyboardType(final String customSymbol) {
        // The symbol is escaped for the single-quoted argument, then the whole call is escaped
        // again for the double-quoted string that setTimeout evaluates later. Example: a'b gives
        // MobHyperlink('keypress:a\'b'), sent as setTimeout("MobHyperlink('keypress:a\\'b')", 0).
        String hyperlinkCall = "MobHyperlink('keypress:" + escapeJs(customSymbol) + "')";
        send("javascript:setTimeout(\"" + hyperlinkCall.replace("\\", "\\\\").replace("\"", "\\\"") + "\", 0)", null);
    }


    public void sendEditTextMobile(final String editTextMobileValue) {
        // The text is escaped for a single-quoted literal, and no result is read back.
        send("javascript:" + "saveHtmlTextMobile('" + escapeJs(editTextMobileValue) + "')", null);
    }
    /**
     * yesNo is written inside quotes, so the script receives the string 'true' or 'false', not a
     * boolean.
     */
    public void sendGoHome(final boolean yesNo) {
        // Call the JS function that minimizes all open windows,
        // passing whether to go back home
        send("javascript:minimizeAll('" + yesNo + "')", null);
    }

    /**
     * Same script as closeButtonClick but with no callback, so no result is reported.
     */
    public void sendBackPressed() {
        send("javascript:closeButtonClick()", null);
    }

    /**
     * All three values are escaped into single-quoted arguments, and the reported value is
     * forwarded as a LOGIN result.
     */
    public void login(String username, String password, String device, final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue login: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.LOGIN, value);
                }
            }
        };

        send("javascript:customLogin('" + escapeJs(username) + "','" + escapeJs(password) + "','" + escapeJs(device) + "')", resultCallback);
    }

    /**
     * The reply is logged and, when a listener is given, forwarded tagged FAVORITE_ADD_REMOVE.
     */
    public void favoritesAddRemove(int add, final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue favoritesAddRemove string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.FAVORITE_ADD_REMOVE, value);
                }
            }
        };

        // add is an int and is inserted unquoted as a number.
        send("javascript:favoritesAddRemove("+add + ")", resultCallback);
    }
    /**
     * Maps each form command to the exact name formCommand passes to the page, e.g.
     * FULL_MULTI_RECORD is sent as formCommand('FullMultiRecord').
     */
    public enum CommandType {
        NPAGE("Npage"),
        PPAGE("Ppage"),
        UNDO("Undo"),
        FULL_MULTI_RECORD("FullMultiRecord"),
        TQUERY("Tquery"),
        APP("App"),
        TAB("Tab"),
        ELEMENT("Element");

        private String commandName;

        CommandType(String commandName) {
            this.commandName = commandName;
        }

        public String getCommandName() {
            return commandName;
        }
    }

    /**
     * commandType must be non-null, since its name is read for the log before sending; the names
     * are fixed enum text, so they are quoted without escaping.
     */
    public void formCommand(CommandType commandType, final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue formCommand string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.FORM_COMMAND, value);
                }
            }
        };
        Log.d(TAG, "formCommand - commandType: " + commandType.getCommandName());
        send("javascript:formCommand('" + commandType.getCommandName() + "')", resultCallback);
    }
    /**
     * show is written unquoted, so the script receives a number; the reply is tagged
     * TOP_MENU_SHOW_HIDE.
     */
    public void topMenuShowHide(int show, final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue topMenuShowHide string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.TOP_MENU_SHOW_HIDE, value);
                }
            }
        };

        send("javascript:topMenuShowHide(" + show + ")", resultCallback);
    }

    /**
     * Calls openNavigationDlg with no arguments and forwards whatever it returns.
     */
    public void openNavigationDialog(final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue openNavigationDialog string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.OPEN_NAVIGATION_DIALOG, value);
                }
            }
        };

        send("javascript:openNavigationDlg()", resultCallback);
    }

    /**
     * Unlike sendGoHome, this calls minimizeAll with no argument and reads the result back.
     */
    public void minimizeAll(final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue minimizeAll string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.MINIMIZE_ALL, value);
                }
            }
        };

        send("javascript:minimizeAll()", resultCallback);
    }

    /**
     * The version arrives as the raw value string from the WebView, so a string result still
     * carries its JSON quotes.
     */
    public void getApiVersion(final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue getApiVersion string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.GET_API_VERSION, value);
                }
            }
        };

        send("javascript:getApiVersion()", resultCallback);
    }
    /**
     * key is inserted as a number; the call is logged before sending, under a message that reuses
     * the onReceiveValue prefix.
     */
    public void keyboardButtonClick(int key, final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue keyboardButtonClick string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.KEYBOARD_BUTTON_CLICK, value);
                }
            }
        };
        Log.d(TAG, "onReceiveValue keyboardButtonClick send: " + "javascript:keyboardButtonClick(" + key + ")");
        send("javascript:keyboardButtonClick(" + key + ")", resultCallback);
    }

    /**
     * Integer arguments are written as bare numbers, and the three strings are escaped and
     * single-quoted. Example: (1, 2, 3, "a'b", "", "x", 4, 5) becomes menuRightClick(1, 2 , 3 ,
     * 'a\'b', '', 'x', 4,5).
     */
    public void menuRightClick(int menutype, int item1 , int item2 , String item3, String item4 , String item5,
                               int item6, int item7, final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue menuRightClick string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.MENU_RIGHT_CLICK, value);
                }
            }
        };
        send("javascript:menuRightClick(" + menutype + ", " + item1 + " , " + item2 + " , '" + escapeJs(item3) + "', '" + escapeJs(item4) + "', '" + escapeJs(item5) + "', " + item6 + "," + item7 + ")", resultCallback);
    }
    /**
     * Same closeButtonClick script as sendBackPressed, here with its result forwarded tagged
     * CLOSE_BUTTON_CLICK.
     */
    public void closeButtonClick(final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue closeButtonClick string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.CLOSE_BUTTON_CLICK, value);
                }
            }
        };
        send("javascript:closeButtonClick()", resultCallback);
    }

    /**
     * Calls findEntity with no arguments; the reply is tagged FIND_ENTITY.
     */
    public void findEntity(final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue findEntity string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.FIND_ENTITY, value);
                }
            }
        };
        send("javascript:findEntity()", resultCallback);
    }

    /**
     * menuChangedCallbackObject must be non-null on both branches, since its menu type is read
     * either way.
     */
    public void menuClickNew(MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem item ,
                             final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue menuClickNew string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.MENU_CLICK_NEW, value);
                }
            }
        };

        String command;

        // Without an item, only the menu type is sent, followed by zeros and empty strings for the
        // item fields.
        if (item == null) {
            command = "javascript:menuClickNew(" + menuChangedCallbackObject.getMenuType() + ", 0 , 0 , '', '', '')";
        } else {
            // Menu type, menu id and exec are inserted unquoted, so their text must already be
            // valid JavaScript values; only the three string fields are escaped.
            String menuType = menuChangedCallbackObject.getMenuType();
            String menuId = menuChangedCallbackObject.getMenuId();
            String exec = String.valueOf(item.getExec());
            // Null eType and name become empty strings, while a null type goes through escapeJs
            // and ends up as the text null.
            String eType = item.getEType() == null ? "" : item.getEType();
            String name = item.getName() == null ? "" : item.getName();
            String type = item.getType();

            command = "javascript:menuClickNew(" + menuType + ", " + menuId + " , " + exec + " , '" + escapeJs(eType) + "', '" + escapeJs(name) + "', '" + escapeJs(type) + "')";
        }

        // The whole command is logged, arguments included.
        Log.i(TAG, "JavaScript to send: " + command);
        send(command, resultCallback);
    }

    /**
     * Calls openQueryGen with no arguments; the reply is tagged OPEN_QUERY_GEN.
     */
    public void openQueryGen(final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue openQueryGen string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.OPEN_QUERY_GEN, value);
                }
            }
        };
        send("javascript:openQueryGen()", resultCallback);
    }

    /**
     * serverPath is sent exactly as given, with no wrapping or escaping, so the caller supplies
     * the complete script or URL; only a string containing "javascript:" can reach the listener.
     */
    public void sendServerPath(String serverPath, final PriorityBridgeResultListener priorityBridgeResultListener) {
        ValueCallback<String> resultCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "onReceiveValue sendServerPath string: " + value);
                if (priorityBridgeResultListener != null) {
                    priorityBridgeResultListener.onResultReceived(PriorityBridgeMethodType.SERVER_PATH, value);
                }
            }
        };
        send(serverPath, resultCallback);
    }
}

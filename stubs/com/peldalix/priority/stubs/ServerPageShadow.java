/*
 * Stand-in for the server's web page, which can't be had here. A Robolectric shadow of WebView
 * (registered with @Config(shadows = ServerPageShadow.class)) that plays the page inside the app's
 * WebView: it answers what the app loads and evaluates by calling the "Android" interface with
 * JSON, posted on the main looper as a real page answers later. ShadowWebView still records what
 * the app sent. Fixed menus and labels; the demo password is "demo".
 */
package com.peldalix.priority.stubs;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class ServerPageShadow extends ShadowWebView {
    public static final String DEMO_PASSWORD = "demo";
    static final int TOTAL_ROWS = 3;

    private static final String QUOTED = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern LOGIN = Pattern.compile(
            "customLogin\\(" + QUOTED + "," + QUOTED + "," + QUOTED + "\\)");
    private static final Pattern MENU_CLICK = Pattern.compile(
            "menuClickNew\\((\\w+), (\\w+) , (\\w+) , " + QUOTED + ", " + QUOTED + ", " + QUOTED + "\\)");
    private static final Pattern FORM_COMMAND = Pattern.compile("formCommand\\('(\\w+)'\\)");

    @RealObject
    private WebView page;
    private int currentRow = 1;

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        final Uri uri = Uri.parse(url);
        later(() -> {
            WebViewClient client = getWebViewClient();
            client.onPageStarted(page, url, null);
            // Only http or https addresses whose host is localhost load here, and all others fail
            // with a host-lookup error, whereas a real WebView tries to reach any host that
            // resolves.
            if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    && "localhost".equals(uri.getHost())) {
                client.onPageFinished(page, url);
                later(() -> call("PreLoginInitCallback", params(
                        "Version", "17.1.0", "Lang", 1, "Messages", messages(
                                3004, "User name", 3005, "Password", 3006, "Enter",
                                3007, "This server's API version is not supported"))));
            } else {
                // As a WebView does, an address that fails still reports its (error) page finished.
                client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                        "net::ERR_NAME_NOT_RESOLVED", url);
                client.onPageFinished(page, url);
            }
        });
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        later(() -> {
            if (resultCallback != null) {
                // Every script's result is reported as the string "null" here, whereas a real
                // WebView passes the JSON form of whatever value the script evaluated to.
                resultCallback.onReceiveValue("null");
            }
            answer(script);
        });
    }

    private void answer(String script) {
        Matcher m;
        if ((m = LOGIN.matcher(script)).find()) {
            if (!DEMO_PASSWORD.equals(unescape(m.group(2)))) {
                call("LoginStatusCallback", object("status", 0, "message", "Wrong user name or password"));
                return;
            }
            call("LoginStatusCallback", object("status", 1));
            call("InitCallback", params("UserName", unescape(m.group(1)), "TopMenuShow", 1,
                    "isKeyboardOn", 0, "Messages", messages(1039, "Main", 1009, "Favorites",
                            191, "Search", 192, "Tools", 78, "Back", 1251, "Change server",
                            1277, "Update", 401, "Cancel", 6, "Exit the app?")));
            call("MenuChangeCallback", menu("0", "0",
                    row(10, "SALES", "M", "M", null, "Sales")
                            + row(20, "CUSTOMERS", "F", "F", "F", "Customers")));
            call("MenuChangeCallback", menu("1", "0", row(20, "CUSTOMERS", "F", "F", "F", "Customers")));
            call("MenuChangeCallback", menu("3", "0", row(30, "ACTIVATE", "P", "P", "P", "Close month")));
            call("HomePageDisplayCallback", object("display", "true"));
        } else if ((m = MENU_CLICK.matcher(script)).find()) {
            String type = m.group(1);
            String itemType = m.group(6);
            if (type.equals("5") && itemType.isEmpty()) {
                call("MenuChangeCallback", menu("5", "0", row(50, "PASSWORD", "P", "P", "P", "Change password")));
            } else if (itemType.equals("M") || itemType.equals("Menu")) {
                call("MenuChangeCallback", menu(type, m.group(3),
                        row(11, "ORDERS", "F", "F", "F", "Orders")
                                + row(12, "PRICES", "R", "R", "R", "Price list")));
            } else if (!itemType.isEmpty()) {
                currentRow = 1;
                call("EntTitleChangedCallback", object("type", m.group(4), "title", unescape(m.group(5)),
                        "isFavorite", false));
                call("OpenEntChangeCallback", object("numberOfOpenedEntities", 1));
                call("FormRowChangedCallback", object("currentRow", currentRow, "totalRows", TOTAL_ROWS));
                call("HomePageDisplayCallback", object("display", "false"));
            }
        } else if ((m = FORM_COMMAND.matcher(script)).find()
                && (m.group(1).equals("Npage") || m.group(1).equals("Ppage"))) {
            currentRow = Math.max(1, Math.min(TOTAL_ROWS, currentRow + (m.group(1).equals("Npage") ? 1 : -1)));
            call("FormRowChangedCallback", object("currentRow", currentRow, "totalRows", TOTAL_ROWS));
        } else if (script.contains("closeButtonClick()")) {
            call("OpenEntChangeCallback", object("numberOfOpenedEntities", 0));
            call("HomePageDisplayCallback", object("display", "true"));
        }
    }

    /** Calls a method of the object the app registered as "Android", as the page's script does. */
    private void call(String method, JsonObject payload) {
        Object android = getJavascriptInterface("Android");
        try {
            android.getClass().getMethod(method, String.class).invoke(android, payload.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method, e);
        }
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) {
                object.addProperty((String) keysAndValues[i], (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty((String) keysAndValues[i], (Boolean) value);
            } else {
                object.addProperty((String) keysAndValues[i], (String) value);
            }
        }
        return object;
    }

    private static JsonObject params(Object... keysAndValues) {
        JsonObject payload = new JsonObject();
        payload.add("params", object(keysAndValues));
        return payload;
    }

    private static JsonObject menu(String menuType, String menuId, String rows) {
        return object("menuType", menuType, "menuId", menuId, "menuXmlData", "<MenuRoot>" + rows + "</MenuRoot>");
    }

    private static String row(int exec, String name, String etype, String type, String iconType, String title) {
        return "<Menu><exec>" + exec + "</exec><ename>" + name + "</ename><etype>" + etype + "</etype><type>"
                + type + "</type>" + (iconType == null ? "" : "<icontype>" + iconType + "</icontype>")
                + "<title>" + title + "</title></Menu>";
    }

    private static String messages(Object... numbersAndTexts) {
        StringBuilder xml = new StringBuilder("<Messages>");
        for (int i = 0; i < numbersAndTexts.length; i += 2) {
            xml.append("<ExtMessage><num>").append(numbersAndTexts[i]).append("</num><message>")
                    .append(numbersAndTexts[i + 1]).append("</message></ExtMessage>");
        }
        return xml.append("</Messages>").toString();
    }
}

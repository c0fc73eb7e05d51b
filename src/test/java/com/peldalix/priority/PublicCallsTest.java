/*
 * Checks the contracts between the app's parts that need no user: stored preferences, the two menu
 * XML parsers, message XML turned into titles, menu type codes and their requests, the exact
 * JavaScript PriorityBridge sends for each call, which method type each result reports, and
 * version ordering. Most tests build objects directly and fill them through Gson as the page's
 * JSON would; those needing a WebView start MainActivity through AppDriver and read the last
 * script from its ShadowWebView. The expected strings pin quoting and spacing, so a change in how
 * the bridge formats a call shows up here.
 */
package com.peldalix.priority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.peldalix.priority.network.PriorityBridge;
import com.peldalix.priority.network.PriorityBridge.CommandType;
import com.peldalix.priority.network.PriorityBridge.PriorityBridgeMethodType;
import com.peldalix.priority.network.data.InitAfterLoginCallbackObject;
import com.peldalix.priority.network.data.LocalizedMessages;
import com.peldalix.priority.network.data.LocalizedMessages.Messages;
import com.peldalix.priority.network.data.MenuChangedCallbackObject;
import com.peldalix.priority.network.data.PreLoginInitCallbackObject;
import com.peldalix.priority.ui.screens.MainActivity;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuItem;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuItem.MenuType;
import com.peldalix.priority.ui.ui.mainMenu.MenuXmlParser;
import com.peldalix.priority.ui.ui.screens.login.MessageValueItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.List;

// J19-J21: calls the app's parts make on each other, and the rules they rest on.
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /**
     * The Menu nested in Skip must be ignored, the unknown element with a child must be skipped
     * whole, and the second Menu carries only exec and title so its other fields show the
     * defaults.
     */
    private static final String FULL_MENU = "<MenuRoot><Skip><Menu><exec>99</exec></Menu></Skip><Menu>"
            + "<exec>7</exec><ename>ORDERS</ename><etype>F</etype><userreport>R1</userreport><selected>1</selected>"
            + "<type>M</type><maydesign>1</maydesign><help>Help</help><enabled>0</enabled><checked>1</checked>"
            + "<unknown><deep>x</deep></unknown><multicomp>1</multicomp><zoomtitle>Zoom</zoomtitle><mymenu>1</mymenu>"
            + "<icontype>W</icontype><title>Orders</title></Menu><Menu><exec>8</exec><title>Second</title></Menu></MenuRoot>";

    private static void assertFullMenu(List<MainMenuItem> items) {
        // Two items, not three, proves the Menu inside Skip (exec 99) was dropped.
        assertEquals(2, items.size());
        MainMenuItem item = items.get(0);
        assertEquals(7, item.getExec());
        assertEquals("ORDERS", item.getName());
        assertEquals("F", item.getEType());
        assertEquals("R1", item.getUserReport());
        assertEquals(1, item.getSelected());
        assertEquals("M", item.getType());
        assertEquals(1, item.getMayDesign());
        assertEquals("Help", item.getHelp());
        assertEquals(0, item.getEnabled());
        assertEquals(1, item.getChecked());
        assertEquals(1, item.getMultiComp());
        assertEquals("Zoom", item.getZoomTitle());
        assertEquals(1, item.getMyMenu());
        assertEquals("W", item.getIconType());
        assertEquals("Orders", item.getTitle());
        // The second item has no enabled element, so 1 here is the default.
        assertEquals(1, items.get(1).getEnabled());
        assertEquals("Second", items.get(1).getTitle());
    }

    @Test
    public void preferencesKeepValuesAcrossInstancesWithDefaults() {
        // A fresh instance over an empty store returns "" for every string and 1 for language.
        PriorityPreference preference = new PriorityPreference(RuntimeEnvironment.getApplication());
        assertEquals("", preference.getServerPath());
        assertEquals("", preference.getUserName());
        assertEquals("", preference.getVersion());
        assertEquals(1, preference.getLanguage());

        preference.setServerPath("https://localhost/x");
        preference.setUserName("user");
        preference.setVersion("17.1.0");
        preference.setLanguage(2);
        // A second instance reads what the first wrote, so the values live in storage rather than
        // in either object.
        PriorityPreference again = new PriorityPreference(RuntimeEnvironment.getApplication());
        assertEquals("https://localhost/x", again.getServerPath());
        assertEquals("user", again.getUserName());
        assertEquals("17.1.0", again.getVersion());
        assertEquals(2, again.getLanguage());

        // Deleting through one instance shows in the other, so reads go back to storage each time.
        again.deleteServerPath();
        assertEquals("", preference.getServerPath());
    }

    @Test
    public void menuXmlIsReadByBothParsers() throws Exception {
        // MenuXmlParser and MenuChangedCallbackObject read the same XML and must agree field for
        // field.
        assertFullMenu(new MenuXmlParser().parse(FULL_MENU));

        // FULL_MENU contains no double quotes, so it can sit inside the JSON string as is.
        MenuChangedCallbackObject menu = new Gson().fromJson(
                "{\"menuType\":\"3\",\"menuId\":\"0\",\"menuXmlData\":\"" + FULL_MENU + "\"}", MenuChangedCallbackObject.class);
        // Gson fills only the raw fields; parseMenuXmlData turns menuXmlData into items and
        // menuType "3" into DIRECT_ACTIVATION.
        menu.parseMenuXmlData();
        assertFullMenu(menu.getMainMenuItems());
        assertSame(MenuType.DIRECT_ACTIVATION, menu.getMenuTypeEnum());
    }

    @Test
    public void badMenuXmlFailsTheParse() {
        // A root other than MenuRoot raises XmlPullParserException from MenuXmlParser.
        assertThrows(XmlPullParserException.class, () -> new MenuXmlParser().parse("<Menus><Menu/></Menus>"));
        // A non-numeric exec reaches parseInt and raises NumberFormatException.
        assertThrows(NumberFormatException.class,
                () -> new MenuXmlParser().parse("<MenuRoot><Menu><exec>x</exec></Menu></MenuRoot>"));

        MenuChangedCallbackObject menu = new MenuChangedCallbackObject();
        menu.setMenuType("0");
        menu.setMenuXmlData(FULL_MENU);
        // A good parse first, so the later failing one has a list to keep.
        menu.parseMenuXmlData();
        List<MainMenuItem> earlier = menu.getMainMenuItems();
        menu.setMenuType("1");
        menu.setMenuXmlData("<MenuRoot><Menu><checked>yes</checked></Menu></MenuRoot>");
        menu.parseMenuXmlData();
        // The bad checked value does not throw out of parseMenuXmlData; the item list stays the
        // very object from the earlier parse while the type still moves to FAVORITE_MENU.
        assertSame(earlier, menu.getMainMenuItems());
        assertSame(MenuType.FAVORITE_MENU, menu.getMenuTypeEnum());
    }

    @Test
    public void messagesXmlMapsNumbersAndPayloadsPickTheirTitles() throws Exception {
        // The Other element and the extra note are skipped; number 192 maps to
        // NAVIGATION_TOOLS_MENU and number 5, unmapped, keeps its entry with a null message.
        List<MessageValueItem> items = LocalizedMessages.parse("<Messages><Other/><ExtMessage><num>192</num>"
                + "<message>Tools</message><note>x</note></ExtMessage><ExtMessage><num>5</num><message>?</message></ExtMessage></Messages>");
        assertEquals(2, items.size());
        assertSame(Messages.NAVIGATION_TOOLS_MENU, items.get(0).getMessage());
        assertEquals("Tools", items.get(0).getValue());
        // An unmapped number gives a null message, not a missing item.
        assertNull(items.get(1).getMessage());

        // One message list holds every title both payloads look up, so each getter can be checked
        // in one joined string.
        String messages = "<Messages>" + message(1039, "Main") + message(1009, "Fav") + message(191, "Find")
                + message(192, "Tools") + message(78, "Back") + message(1251, "Server") + message(1277, "Update")
                + message(401, "Cancel") + message(6, "Exit?") + message(3004, "User") + message(3005, "Pass")
                + message(3006, "Enter") + message(3007, "Old") + message(95, "Restart") + message(96, "Relogin") + "</Messages>";
        // TopMenuShow 1 and isKeyboardOn 0 arrive in the params map as Double and read as true and
        // false.
        InitAfterLoginCallbackObject init = new Gson().fromJson("{\"params\":{\"UserName\":\"u\",\"TopMenuShow\":1,"
                + "\"isKeyboardOn\":0,\"Messages\":\"" + messages + "\"}}", InitAfterLoginCallbackObject.class);
        init.parseParams();
        assertEquals("u", init.getUserName());
        assertTrue(init.isTopMenuShow());
        assertEquals(false, init.isKeyboardOn());
        // Joining with "|" compares all nine titles at once; a title not found would appear as
        // "null" in the string.
        assertEquals("Main|Fav|Find|Tools|Back|Server|Update|Cancel|Exit?", String.join("|", init.getMenuMainTitle(),
                init.getMenuFavoriteTitle(), init.getMenuSearchTitle(), init.getMenuToolsTitle(), init.getMenuBackTitle(),
                init.getToolsChangeServerTitle(), init.getEditTextForInvoicingUpdate(),
                init.getEditTextForInvoicingCancel(), init.getExitNotification()));

        PreLoginInitCallbackObject preLogin = new Gson().fromJson("{\"params\":{\"Version\":\"17.1.0\",\"Lang\":2,"
                + "\"Messages\":\"" + messages + "\"}}", PreLoginInitCallbackObject.class);
        preLogin.parseParams();
        assertEquals("17.1.0", preLogin.getVersion());
        // Lang comes back as a double, the type Gson gives JSON numbers in the params map.
        assertEquals(2.0, preLogin.getLang(), 0);
        assertEquals("User|Pass|Enter|Old|Restart|Relogin", String.join("|", preLogin.getLoginUserNameLabel(),
                preLogin.getLoginPasswordLabel(), preLogin.getEnterLabel(), preLogin.getErrorWrongApiVersion(),
                preLogin.getLanguageChangedRestart(), preLogin.getLanguageChangeRelogin()));
    }

    private static String message(int number, String text) {
        return "<ExtMessage><num>" + number + "</num><message>" + text + "</message></ExtMessage>";
    }

    @Test
    public void menuTypesMapCodesAndSendTheirRequest() {
        ShadowWebView page = shadowOf((WebView) AppDriver.start().findViewById(R.id.main_web_view));
        // Codes 2 and 6 send nothing, 100 sends findEntity, and every other code sends
        // menuClickNew with itself as the first argument.
        String[] codes = {"0", "1", "2", "3", "4", "5", "6", "100"};
        String[] sent = {"menuClickNew(0, ", "menuClickNew(1, ", null, "menuClickNew(3, ", "menuClickNew(4, ",
                "menuClickNew(5, ", null, "findEntity()"};
        for (int i = 0; i < codes.length; i++) {
            MenuType type = MenuType.getMenuTypeEnum(codes[i]);
            // Each code round-trips: getMenuTypeEnum(code).getMenuType() gives the same code.
            assertEquals(codes[i], type.getMenuType());
            MenuChangedCallbackObject menu = new MenuChangedCallbackObject();
            menu.setMenuType(codes[i]);
            menu.setMenuId("2");
            MainMenuItem item = new MainMenuItem();
            item.setExec(4);
            item.setType("F");
            // Kept to prove the codes that send nothing leave the very same script in place.
            String before = page.getLastEvaluatedJavascript();
            type.sendRequest(menu, item, null);
            if (sent[i] == null) {
                assertSame(before, page.getLastEvaluatedJavascript());
            } else {
                assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().startsWith("javascript:" + sent[i]));
            }
        }
        // An unmapped code such as "7" yields null rather than an exception.
        assertNull(MenuType.getMenuTypeEnum("7"));
    }

    @Test
    public void bridgeSendsEachCall() {
        MainActivity activity = AppDriver.start();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.main_web_view));
        // The bridge reached here sends to the started activity's WebView, as the recorded scripts
        // below show.
        PriorityBridge bridge = PriorityBridge.getInstance(null, null);
        MenuChangedCallbackObject menu = new MenuChangedCallbackObject();
        menu.setMenuType("0");
        menu.setMenuId("4");
        MainMenuItem item = new MainMenuItem();
        item.setExec(9);
        // The single quote in the name must come out escaped as \' in the script.
        item.setName("x'y");
        item.setType("M");
        List<String> sent = new ArrayList<>();
        // Every call passes a null listener; only the script each leaves on the page is recorded.
        Runnable[] calls = {
                () -> bridge.login("o'n", "p\\w", "dev", null),
                () -> bridge.favoritesAddRemove(1, null),
                () -> bridge.topMenuShowHide(0, null),
                () -> bridge.openNavigationDialog(null),
                () -> bridge.minimizeAll(null),
                () -> bridge.getApiVersion(null),
                () -> bridge.keyboardButtonClick(1, null),
                () -> bridge.menuRightClick(0, 1, 2, "a", "b'", "c", 6, 7, null),
                () -> bridge.closeButtonClick(null),
                () -> bridge.findEntity(null),
                () -> bridge.menuClickNew(menu, item, null),
                () -> bridge.menuClickNew(menu, null, null),
                () -> bridge.openQueryGen(null),
                () -> bridge.sendKeyboardType("a\""),
                () -> bridge.sendEditTextMobile("a+b"),
                () -> bridge.sendGoHome(true),
                () -> bridge.sendBackPressed(),
        };
        for (Runnable call : calls) {
            call.run();
            sent.add(page.getLastEvaluatedJavascript());
        }
        // Every CommandType in declaration order adds one formCommand script, Npage through
        // Element in the expected list.
        for (CommandType command : CommandType.values()) {
            bridge.formCommand(command, null);
            sent.add(page.getLastEvaluatedJavascript());
        }
        // Quotes and backslashes are escaped: "o'n" goes out as 'o\'n' and "p\w" as 'p\\w'. A null
        // menu item sends 0, 0 and empty strings; sendGoHome(true) sends minimizeAll('true');
        // sendBackPressed sends closeButtonClick(); the keyboard type goes through setTimeout and
        // MobHyperlink with its double quote escaped.
        assertEquals(List.of(
                "javascript:customLogin('o\\'n','p\\\\w','dev')",
                "javascript:favoritesAddRemove(1)",
                "javascript:topMenuShowHide(0)",
                "javascript:openNavigationDlg()",
                "javascript:minimizeAll()",
                "javascript:getApiVersion()",
                "javascript:keyboardButtonClick(1)",
                "javascript:menuRightClick(0, 1 , 2 , 'a', 'b\\'', 'c', 6,7)",
                "javascript:closeButtonClick()",
                "javascript:findEntity()",
                "javascript:menuClickNew(0, 4 , 9 , '', 'x\\'y', 'M')",
                "javascript:menuClickNew(0, 0 , 0 , '', '', '')",
                "javascript:openQueryGen()",
                "javascript:setTimeout(\"MobHyperlink('keypress:a\\\"')\", 0)",
                "javascript:saveHtmlTextMobile('a+b')",
                "javascript:minimizeAll('true')",
                "javascript:closeButtonClick()",
                "javascript:formCommand('Npage')",
                "javascript:formCommand('Ppage')",
                "javascript:formCommand('Undo')",
                "javascript:formCommand('FullMultiRecord')",
                "javascript:formCommand('Tquery')",
                "javascript:formCommand('App')",
                "javascript:formCommand('Tab')",
                "javascript:formCommand('Element')"), sent);

        // sendServerPath loads the address as a page URL instead of evaluating it as script.
        bridge.sendServerPath("https://localhost/x", null);
        assertEquals("https://localhost/x", page.getLastLoadedUrl());
    }

    @Test
    public void bridgeHandsEachResultToItsListener() {
        MainActivity activity = AppDriver.start();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.main_web_view));
        PriorityBridge bridge = PriorityBridge.getInstance(null, null);
        List<String> results = new ArrayList<>();
        // Recording type=value lets the order of results also check which method type each call
        // reports.
        PriorityBridge.PriorityBridgeResultListener listener = (type, value) -> results.add(type + "=" + value);
        MenuChangedCallbackObject menu = new MenuChangedCallbackObject();
        menu.setMenuType("5");
        Runnable[] calls = {
                () -> bridge.login("u", "p", "d", listener),
                () -> bridge.favoritesAddRemove(0, listener),
                () -> bridge.formCommand(CommandType.UNDO, listener),
                () -> bridge.topMenuShowHide(1, listener),
                () -> bridge.openNavigationDialog(listener),
                () -> bridge.minimizeAll(listener),
                () -> bridge.getApiVersion(listener),
                () -> bridge.keyboardButtonClick(0, listener),
                () -> bridge.menuRightClick(0, 0, 0, "", "", "", 0, 0, listener),
                () -> bridge.closeButtonClick(listener),
                () -> bridge.findEntity(listener),
                () -> bridge.menuClickNew(menu, null, listener),
                () -> bridge.openQueryGen(listener),
                () -> bridge.sendServerPath("javascript:path()", listener),
        };
        for (Runnable call : calls) {
            call.run();
            // Calling the callback saved with the last script delivers the page's reply, the JSON
            // string "v", back to the bridge.
            page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"v\"");
        }
        List<String> expected = new ArrayList<>();
        // The expected list is every PriorityBridgeMethodType in declaration order, so the calls
        // array must cover each type once in that order; a new type needs a matching call.
        for (PriorityBridgeMethodType type : PriorityBridgeMethodType.values()) {
            expected.add(type + "=\"v\"");
        }
        assertEquals(expected, results);
    }

    @Test
    public void versionsCompareByNumericParts() {
        // 0 < 1 at the second part decides it, whatever follows.
        assertTrue(Utils.versionCompare("17.0.26", "17.1.0") < 0);
        // Parts compare as numbers, so 10 > 9 even though "10" sorts before "9" as text.
        assertTrue(Utils.versionCompare("17.10.0", "17.9.9") > 0);
        // The missing third part of "17.1" counts as 0.
        assertEquals(0, Utils.versionCompare("17.1", "17.1.0"));
        // The first part decides, so the shorter version can still be newer.
        assertTrue(Utils.versionCompare("18", "17.9.9") > 0);
    }
}

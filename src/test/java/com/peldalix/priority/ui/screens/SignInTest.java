/*
 * Walks the sign-in path of MainActivity: entering a server address, the pre-login reply that
 * labels the login screen and checks the server version, the login script built from the typed
 * credentials, and the init that titles the drawer. Screens are told apart by which fields are
 * shown, and the saved server path shows whether an address was accepted. Tests either run a real
 * load with start, or seed a host that is not served and inject the pre-login callback with
 * pageCalls.
 */
package com.peldalix.priority.ui.screens;

import static com.peldalix.priority.AppDriver.click;
import static com.peldalix.priority.AppDriver.idle;
import static com.peldalix.priority.AppDriver.launch;
import static com.peldalix.priority.AppDriver.page;
import static com.peldalix.priority.AppDriver.pageCalls;
import static com.peldalix.priority.AppDriver.preferences;
import static com.peldalix.priority.AppDriver.sent;
import static com.peldalix.priority.AppDriver.shown;
import static com.peldalix.priority.AppDriver.signIn;
import static com.peldalix.priority.AppDriver.start;
import static com.peldalix.priority.AppDriver.text;
import static com.peldalix.priority.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.peldalix.priority.AppDriver;
import com.peldalix.priority.PriorityPreference;
import com.peldalix.priority.R;
import com.peldalix.priority.stubs.ServerPageShadow;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;

// J2-J5: server path, pre-login, login and the init after it, with the page stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerPageShadow.class)
public class SignInTest {

    @Test
    public void serverPathLoadsOverHttpsAndOpensLoginScreen() {
        MainActivity activity = start();
        // Enter stays disabled until an address is typed; an http address is loaded over https
        // with a progress dialog until idle ends the load, and only then is the path saved and the
        // login fields shown.
        assertFalse(activity.findViewById(R.id.enter_button).isEnabled());
        type(activity, R.id.server_address_edit_text, "http://localhost/priority");
        assertTrue(activity.findViewById(R.id.enter_button).isEnabled());

        activity.findViewById(R.id.enter_button).performClick();
        assertEquals("https://localhost/priority", page(activity).getLastLoadedUrl());
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        idle();

        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("https://localhost/priority", PriorityPreference.getInstance(activity).getServerPath());
        assertTrue(shown(activity, R.id.user_name_edit_text));
        assertFalse(shown(activity, R.id.server_address_edit_text));
    }

    @Test
    public void addressWithoutSchemeGetsHttpsAndAnUnservedHostShowsTheError() {
        MainActivity activity = start();
        type(activity, R.id.server_address_edit_text, "elsewhere.invalid/priority");
        click(activity, R.id.enter_button);

        // With no scheme, https is prefixed; the host does not resolve, so the error text shows
        // the network error name, the address field stays and no path is saved.
        assertEquals("https://elsewhere.invalid/priority", page(activity).getLastLoadedUrl());
        assertTrue(shown(activity, R.id.error_text));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", text(activity, R.id.error_text));
        assertTrue(shown(activity, R.id.server_address_edit_text));
        assertEquals("", PriorityPreference.getInstance(activity).getServerPath());

        WebView webView = (WebView) activity.findViewById(R.id.main_web_view);
        // A later load error replaces the shown text with the message checked below, which does
        // not come from the empty description passed in.
        page(activity).getWebViewClient().onReceivedError(webView, -1, "", "https://elsewhere.invalid/");
        assertEquals("URL contains disallowed characters", text(activity, R.id.error_text));

        // Retyping a served address after the error still succeeds: the path is saved and the
        // login fields appear.
        type(activity, R.id.server_address_edit_text, "localhost/priority");
        click(activity, R.id.enter_button);
        assertEquals("https://localhost/priority", PriorityPreference.getInstance(activity).getServerPath());
        assertTrue(shown(activity, R.id.user_name_edit_text));
    }

    @Test
    public void preLoginLabelsComeFromThePage() throws InterruptedException {
        preferences().setServerPath("https://localhost/priority");
        MainActivity activity = start();
        // Labels are filled only after the load answers, so the test pauses 300 ms and then runs
        // posted work with idle.
        Thread.sleep(300);
        idle();

        assertEquals("User name", ((EditText) activity.findViewById(R.id.user_name_edit_text)).getHint().toString());
        assertEquals("Password", ((EditText) activity.findViewById(R.id.password_edit_text)).getHint().toString());
        assertEquals("Enter", text(activity, R.id.enter_button));
    }

    @Test
    public void preLoginWithoutLanguageOrParamsIsRead() {
        preferences().setServerPath("https://elsewhere.invalid/priority");
        MainActivity activity = start();
        // A reply with no Lang still applies its messages: the text of message 3006 becomes the
        // Enter label.
        pageCalls(activity, "PreLoginInitCallback", "{\"params\":{\"Version\":\"17.1.0\",\"Messages\":"
                + "\"<Messages><ExtMessage><num>3006</num><message>Go</message></ExtMessage></Messages>\"}}");
        assertEquals("Go", text(activity, R.id.enter_button));

        // An empty reply, with no params at all, shows an alert instead.
        pageCalls(activity, "PreLoginInitCallback", "{}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leavingBeforeThePreLoginLabelsStopsTheWaitingAnimation() throws InterruptedException {
        // Collects errors thrown on threads with no handler of their own while a launch is torn
        // down before the pre-login reply; the previous handler is restored before asserting, so a
        // failing assert leaves no handler replaced.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        preferences().setServerPath("https://elsewhere.invalid/priority");
        launch().pause().stop().destroy();
        // 700 ms lets any work still pending after destroy run and throw into the list.
        Thread.sleep(700);
        Thread.setDefaultUncaughtExceptionHandler(previous);

        assertEquals(List.of(), uncaught);
    }

    @Test
    public void oldServerVersionShowsTheAlertAndOkClearsData() {
        preferences().setServerPath("https://elsewhere.invalid/priority");
        MainActivity activity = start();
        // Version 17.0.25 counts as old here, so the alert shows the text of message 3007; OK
        // exits and clears the saved path.
        pageCalls(activity, "PreLoginInitCallback", "{\"params\":{\"Version\":\"17.0.25\",\"Lang\":1,"
                + "\"Messages\":\"<Messages><ExtMessage><num>3007</num><message>Old server</message></ExtMessage></Messages>\"}}");

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Old server", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        assertThrows(AppDriver.ExitCalled.class, () -> {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertEquals("", PriorityPreference.getInstance(activity).getServerPath());
    }

    @Test
    public void loginSendsCredentialsSavesUserAndClosesScreen() {
        MainActivity activity = signIn();

        // customLogin takes the user name, the password and a third argument not checked here.
        assertTrue(sent(activity).startsWith("javascript:customLogin('user','demo','"));
        assertFalse(shown(activity, R.id.user_name_edit_text));
        assertEquals("user", PriorityPreference.getInstance(activity).getUserName());

        // A fresh start pre-fills the saved user name.
        MainActivity next = start();
        assertEquals("user", text(next, R.id.user_name_edit_text));
    }

    @Test
    public void enterWaitsForPreLoginAndBothFieldsAndEscapesValues() {
        preferences().setServerPath("https://elsewhere.invalid/priority");
        MainActivity activity = start();
        type(activity, R.id.user_name_edit_text, "o'neil");
        type(activity, R.id.password_edit_text, "wrong");
        // Enter stays disabled before the pre-login reply even with both fields filled, and again
        // whenever either field is empty.
        assertFalse(activity.findViewById(R.id.enter_button).isEnabled());

        pageCalls(activity, "PreLoginInitCallback", "{\"params\":{\"Version\":\"17.1.0\",\"Lang\":1,\"Messages\":\"<Messages/>\"}}");
        assertTrue(activity.findViewById(R.id.enter_button).isEnabled());
        type(activity, R.id.password_edit_text, "");
        assertFalse(activity.findViewById(R.id.enter_button).isEnabled());
        type(activity, R.id.password_edit_text, "wrong");

        // The apostrophe is escaped with a backslash inside the quoted argument, so o'neil is sent
        // as 'o\'neil'; the rejected login leaves the login screen up with the error text.
        click(activity, R.id.enter_button);
        assertTrue(sent(activity).startsWith("javascript:customLogin('o\\'neil','wrong','"));
        assertEquals("Wrong user name or password", text(activity, R.id.error_text));
        assertTrue(shown(activity, R.id.user_name_edit_text));
    }

    @Test
    public void initAfterLoginSetsDrawerTitles() {
        MainActivity activity = signIn();

        // The drawer and menu header titles all come from the init that follows sign-in.
        assertEquals("Main", text(activity, R.id.main_menu_button_text_view));
        assertEquals("Favorites", text(activity, R.id.my_menu_button_text_view));
        assertEquals("Search", text(activity, R.id.find_entity_button_text_view));
        assertEquals("Tools", text(activity, R.id.tools_text_view));
        assertEquals("Back", text(activity, R.id.main_menu_header_back_text));
        assertEquals("Main", text(activity, R.id.main_menu_header_text));
    }
}

/*
 * Drives MainActivity through page requests that reach it as named callbacks with JSON arguments,
 * then checks the screens, intents, preferences, toasts and scripts that follow. Each test signs
 * in through AppDriver, feeds callbacks with pageCalls and compares sent(activity) with the
 * expected script. Results of started activities are fed back by hand through the shadow's
 * receiveResult, so the editor and MainActivity are linked only by the captured intent. An exit
 * shows up as AppDriver.ExitCalled being thrown, so every exit trigger sits inside assertThrows.
 */
package com.peldalix.priority.ui.screens;

import static com.peldalix.priority.AppDriver.click;
import static com.peldalix.priority.AppDriver.idle;
import static com.peldalix.priority.AppDriver.pageCalls;
import static com.peldalix.priority.AppDriver.sent;
import static com.peldalix.priority.AppDriver.settle;
import static com.peldalix.priority.AppDriver.signIn;
import static com.peldalix.priority.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.peldalix.priority.AppDriver;
import com.peldalix.priority.AppDriver.ExitCalled;
import com.peldalix.priority.PriorityPreference;
import com.peldalix.priority.R;
import com.peldalix.priority.stubs.ServerPageShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

// J14-J17: long text editing, open URL, back and exit, language change.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerPageShadow.class)
public class PageRequestsTest {

    /**
     * Pre-login reply shared by both language tests: version 17.1.0, current language 1, and texts
     * for messages 95 and 96 that the tests later expect as toasts; the messages are XML held
     * inside a JSON string.
     */
    private static final String LANGUAGE_MESSAGES = "{\"params\":{\"Version\":\"17.1.0\",\"Lang\":1,\"Messages\":"
            + "\"<Messages><ExtMessage><num>95</num><message>Restarting</message></ExtMessage>"
            + "<ExtMessage><num>96</num><message>Sign in again</message></ExtMessage></Messages>\"}}";

    /**
     * Builds the editor from the intent MainActivity started for result; setup runs it through
     * create, start and resume so its views can be read and clicked.
     */
    private static EditTextMobileActivity editor(Intent started) {
        return Robolectric.buildActivity(EditTextMobileActivity.class, started).setup().get();
    }

    @Test
    public void longTextIsEditedAndUpdateSendsItUrlEncoded() {
        MainActivity activity = signIn();
        pageCalls(activity, "EditTextMobileCallback", "{\"currentText\":\"<b>old</b>\"}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        EditTextMobileActivity editor = editor(started.intent);
        // The current text from the callback reaches the editor's web view as loaded data, markup
        // included.
        assertEquals("<b>old</b>", shadowOf((android.webkit.WebView) editor.findViewById(R.id.editTextMobileWebView))
                .getLastLoadDataWithBaseURL().data);
        assertEquals("Update", ((android.widget.Button) editor.findViewById(R.id.editTextMobileUpdateButton)).getText().toString());
        assertEquals("Cancel", ((android.widget.Button) editor.findViewById(R.id.editTextMobileCancelButton)).getText().toString());

        ((EditText) editor.findViewById(R.id.editTextMobileNewText)).setText("a b");
        // Update with the text a b gives RESULT_OK, and once handed back the space arrives
        // form-encoded, so the page receives saveHtmlTextMobile('a+b').
        editor.findViewById(R.id.editTextMobileUpdateButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // receiveResult delivers the editor's code and data to MainActivity as its activity
        // result, which is what produces the script.
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("javascript:saveHtmlTextMobile('a+b')", sent(activity));
    }

    @Test
    public void cancelAndBackReturnNothing() {
        MainActivity activity = signIn();
        pageCalls(activity, "EditTextMobileCallback", "{\"currentText\":\"old\"}");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        String before = sent(activity);

        // Two editors from the same intent, one closed by Cancel and one by back; both must finish
        // with RESULT_CANCELED, and feeding both results back must leave the last sent script
        // unchanged.
        EditTextMobileActivity cancelled = editor(started);
        cancelled.findViewById(R.id.editTextMobileCancelButton).performClick();
        EditTextMobileActivity backed = editor(started);
        backed.onBackPressed();
        for (EditTextMobileActivity editor : new EditTextMobileActivity[] {cancelled, backed}) {
            assertTrue(editor.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
            shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }
        assertEquals(before, sent(activity));
    }

    @Test
    public void openUrlStartsViewIntentAddingHttpWhenNoScheme() {
        MainActivity activity = signIn();
        // An address with no scheme gets the http scheme in front before the view intent starts;
        // one that already has https is passed on as is.
        pageCalls(activity, "OpenURLCallback", "{\"url\":\"example.org/x\"}");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/x", view.getDataString());

        pageCalls(activity, "OpenURLCallback", "{\"url\":\"https://example.org/y\"}");
        assertEquals("https://example.org/y", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesDrawerThenAsksOnHomePageElseClosesTheForm() {
        MainActivity activity = signIn();
        // The drawer is opened and its animation settled first, so the first back has a drawer to
        // close rather than reaching the exit prompt.
        click(activity, R.id.activation_menu);
        settle(activity);
        activity.onBackPressed();
        assertFalse(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));

        activity.onBackPressed();
        // With the drawer closed and the home page shown, back asks to exit; the negative button
        // only dismisses the prompt.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the app?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        activity.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button exits; idle runs the posted work inside the lambda so the exit is
        // thrown there.
        assertThrows(ExitCalled.class, () -> {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        });

        ((RecyclerView) activity.findViewById(R.id.menu_recycle_view)).getChildAt(1).performClick();
        idle();
        // After the second menu row opens a form, back no longer prompts and instead asks the page
        // to close the form.
        activity.onBackPressed();
        assertEquals("javascript:closeButtonClick()", sent(activity));
    }

    @Test
    public void backExitsWithoutExitNotification() {
        // On the first screen, before sign-in, back exits at once.
        assertThrows(ExitCalled.class, () -> start().onBackPressed());

        MainActivity activity = signIn();
        // Init with message 6 present but empty: onBackPressed itself exits, with no dialog button
        // to press.
        pageCalls(activity, "InitCallback", "{\"params\":{\"Messages\":\"<Messages><ExtMessage><num>6</num>"
                + "<message></message></ExtMessage></Messages>\"}}");
        assertThrows(ExitCalled.class, activity::onBackPressed);
    }

    @Test
    public void relatedLanguageSavesItResetsMenusSchedulesRestartAndExits() {
        MainActivity activity = signIn();
        pageCalls(activity, "PreLoginInitCallback", LANGUAGE_MESSAGES);
        String before = ShadowToast.getTextOfLatestToast();
        // Choosing language 1, the one the pre-login reply reports, shows no new toast.
        pageCalls(activity, "LangCallback", "{\"languageId\":1}");
        assertEquals(before, ShadowToast.getTextOfLatestToast());

        // A user change to 29 saves that language, toasts the text of message 96 and exits.
        assertThrows(ExitCalled.class, () -> pageCalls(activity, "LangUserChangeCallback", "{\"languageId\":29}"));
        assertEquals(29, PriorityPreference.getInstance(activity).getLanguage());
        assertEquals("Sign in again", ShadowToast.getTextOfLatestToast());
        MainMenuFragment menu = (MainMenuFragment) activity.getFragmentManager().findFragmentById(R.id.main_menu_fragment);
        // An empty main menu sent after the change leaves exactly one level on the menu's back
        // stack.
        pageCalls(activity, "MenuChangeCallback", "{\"menuType\":\"0\",\"menuId\":\"0\",\"menuXmlData\":\"<MenuRoot/>\"}");
        assertEquals(1, menu.mMenuBackStack.size());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm whose pending intent targets MainActivity.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void otherLanguageSavesItAndShowsSpinnerBeforeRestart() throws InterruptedException {
        MainActivity activity = signIn();
        pageCalls(activity, "PreLoginInitCallback", LANGUAGE_MESSAGES);
        // Keeps the dialog showing after sign-in so the loop below can tell when a new one
        // replaces it.
        Object loginSpinner = ShadowProgressDialog.getLatestDialog();
        pageCalls(activity, "LangCallback", "{\"languageId\":2}");

        // Language 2 differs from the reported 1, so it is saved and the text of message 95 is
        // toasted.
        assertEquals(2, PriorityPreference.getInstance(activity).getLanguage());
        assertEquals("Restarting", ShadowToast.getTextOfLatestToast());
        // Polls up to 50 times with 20 ms pauses, about one second in all, running posted work
        // each time until a different progress dialog appears.
        for (int i = 0; i < 50 && ShadowProgressDialog.getLatestDialog() == loginSpinner; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        // The restart comes 30 s later: stop that wait here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // startsWith also matches nested and anonymous classes of MainActivity, whose names
            // extend it after a dollar sign, so a wait inside any of them is interrupted too.
            for (StackTraceElement element : thread.getStackTrace()) {
                if (element.getClassName().startsWith(MainActivity.class.getName())) {
                    thread.interrupt();
                }
            }
        }
    }
}

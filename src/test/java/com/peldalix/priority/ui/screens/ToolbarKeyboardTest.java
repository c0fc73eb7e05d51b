/*
 * Checks how toolbar buttons follow page callbacks about the entity, rows and open entities, which
 * script each button sends, how the soft keyboard and web view answer keyboard requests, and how
 * activation state toggles clickability. openForm signs in and opens the second menu row so the
 * form buttons start enabled; assertEnabled and assertSends wrap the repeated checks. The input
 * method shadow ties isActive to keyboard visibility for the keyboard test.
 */
package com.peldalix.priority.ui.screens;

import static com.peldalix.priority.AppDriver.click;
import static com.peldalix.priority.AppDriver.pageCalls;
import static com.peldalix.priority.AppDriver.sent;
import static com.peldalix.priority.AppDriver.settle;
import static com.peldalix.priority.AppDriver.signIn;
import static com.peldalix.priority.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.peldalix.priority.AppDriver;
import com.peldalix.priority.R;
import com.peldalix.priority.stubs.ServerPageShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

// J11-J13 and J18: toolbar state and commands, keyboard, activation state.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServerPageShadow.class, ToolbarKeyboardTest.ActiveWhileShownShadow.class})
public class ToolbarKeyboardTest {

    /** As on a device, the input method is active for the app while the soft keyboard shows. */
    @Implements(InputMethodManager.class)
    public static class ActiveWhileShownShadow extends ShadowInputMethodManager {
        /**
         * Ignores the view argument: any view counts as active exactly while the soft keyboard is
         * shown.
         */
        @Implementation
        protected boolean isActive(View view) {
            return isSoftInputVisible();
        }
    }

    // Buttons that need a form and turn off for other entity types; ALWAYS holds those that stay
    // enabled for any open entity yet turn off with none open.
    private static final int[] FORM_ONLY = {R.id.new_record, R.id.single_multi_record_display, R.id.undo,
            R.id.prev_record, R.id.next_record};
    private static final int[] ALWAYS = {R.id.favorite, R.id.search, R.id.keyboard, R.id.open_dialogs_button};

    private static MainActivity openForm() {
        MainActivity activity = signIn();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.menu_recycle_view);
        // The second row of the main menu opens a form; idle runs the posted work so the toolbar
        // is updated before returning.
        menu.getChildAt(1).performClick();
        AppDriver.idle();
        return activity;
    }

    private static void assertEnabled(MainActivity activity, boolean enabled, int... ids) {
        for (int id : ids) {
            // The resource entry name is the failure message, so a failing check names the button.
            assertEquals(activity.getResources().getResourceEntryName(id), enabled, activity.findViewById(id).isEnabled());
        }
    }

    private static void assertSends(MainActivity activity, int id, String script) {
        click(activity, id);
        assertEquals(script, sent(activity));
    }

    @Test
    public void toolbarFollowsEntityTypeFavoriteOpenEntitiesAndRows() {
        MainActivity activity = openForm();
        assertEnabled(activity, true, FORM_ONLY);
        assertEnabled(activity, true, ALWAYS);
        assertTrue(activity.findViewById(R.id.rows_display).isShown());
        assertEquals("1 / 3", text(activity, R.id.rows_display));
        assertEquals("1", text(activity, R.id.open_dialogs_text));
        assertFalse(activity.findViewById(R.id.favorite).isSelected());

        // Type W disables the form-only buttons while the rest stay on; isFavorite selects the
        // favourite button.
        pageCalls(activity, "EntTitleChangedCallback", "{\"type\":\"W\",\"title\":\"Report\",\"isFavorite\":true}");
        assertEnabled(activity, false, FORM_ONLY);
        assertEnabled(activity, true, ALWAYS);
        assertTrue(activity.findViewById(R.id.favorite).isSelected());

        // Rows are shown as current / total, so row 2 of 15 reads 2 / 15.
        pageCalls(activity, "FormRowChangedCallback", "{\"currentRow\":2,\"totalRows\":15}");
        assertEquals("2 / 15", text(activity, R.id.rows_display));

        // With no open entity every toolbar button is disabled and the count text is empty rather
        // than 0.
        pageCalls(activity, "OpenEntChangeCallback", "{\"numberOfOpenedEntities\":0}");
        assertEnabled(activity, false, FORM_ONLY);
        assertEnabled(activity, false, ALWAYS);
        assertEquals("", text(activity, R.id.open_dialogs_text));
    }

    @Test
    public void toolbarButtonsSendTheirCommands() {
        MainActivity activity = openForm();
        // Next also advances the row display from 1 / 3 to 2 / 3.
        assertSends(activity, R.id.next_record, "javascript:formCommand('Npage')");
        assertEquals("2 / 3", text(activity, R.id.rows_display));
        assertSends(activity, R.id.prev_record, "javascript:formCommand('Ppage')");
        assertSends(activity, R.id.undo, "javascript:formCommand('Undo')");
        assertSends(activity, R.id.single_multi_record_display, "javascript:formCommand('FullMultiRecord')");
        assertSends(activity, R.id.new_record, "javascript:formCommand('App')");
        assertSends(activity, R.id.search, "javascript:formCommand('Tquery')");
        // Favourite and keyboard toggle: the first click sends 1 and selects the button, the
        // second sends 0 and clears it.
        assertSends(activity, R.id.favorite, "javascript:favoritesAddRemove(1)");
        assertTrue(activity.findViewById(R.id.favorite).isSelected());
        assertSends(activity, R.id.favorite, "javascript:favoritesAddRemove(0)");
        assertFalse(activity.findViewById(R.id.favorite).isSelected());
        assertSends(activity, R.id.keyboard, "javascript:keyboardButtonClick(1)");
        assertTrue(activity.findViewById(R.id.keyboard).isSelected());
        assertSends(activity, R.id.keyboard, "javascript:keyboardButtonClick(0)");
        assertSends(activity, R.id.open_dialogs_button, "javascript:openNavigationDlg()");
        assertSends(activity, R.id.go_home, "javascript:minimizeAll('true')");
        // The activation menu button opens the drawer, checked after settle ends the animation.
        click(activity, R.id.activation_menu);
        assertTrue(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));
    }

    @Test
    public void goHomeSendsNothingBeforeServerVersion17_1_0() {
        MainActivity activity = openForm();
        // A later pre-login reply reporting 17.0.30 makes go home send nothing, leaving the last
        // script as it was.
        pageCalls(activity, "PreLoginInitCallback", "{\"params\":{\"Version\":\"17.0.30\",\"Lang\":1,\"Messages\":\"<Messages/>\"}}");
        String before = sent(activity);
        click(activity, R.id.go_home);
        assertEquals(before, sent(activity));
    }

    @Test
    public void keyboardTypeRaisesWebViewShowsHidesAndTypedTextReachesThePage() throws InterruptedException {
        MainActivity activity = signIn();
        WebView webView = (WebView) activity.findViewById(R.id.main_web_view);
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        // A numeric request raises the web view to a fixed offset and shows the keyboard; a later
        // text request with a smaller field height leaves that offset unchanged.
        pageCalls(activity, "ShowKeyboardCallback", "{\"keyboardType\":\"numeric\",\"fieldHeight\":\"400\"}");
        assertEquals(-113f, webView.getY(), 0f);
        assertTrue(keyboard.isSoftInputVisible());
        EditorInfo numeric = new EditorInfo();
        // Committed text is escaped twice, once for the quoted MobHyperlink argument and once for
        // the double-quoted setTimeout string, so the apostrophe ends up behind two backslashes
        // and each double quote behind one.
        webView.onCreateInputConnection(numeric).commitText("it's \"q\"", 1);
        // The numeric request sets number input with decimals on the editor info that
        // onCreateInputConnection fills.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, numeric.inputType);
        assertEquals("javascript:setTimeout(\"MobHyperlink('keypress:it\\\\'s \\\"q\\\"')\", 0)", sent(activity));

        pageCalls(activity, "ShowKeyboardCallback", "{\"keyboardType\":\"text\",\"fieldHeight\":\"100\"}");
        EditorInfo text = new EditorInfo();
        webView.onCreateInputConnection(text);
        assertEquals(InputType.TYPE_CLASS_TEXT, text.inputType);
        assertEquals(-113f, webView.getY(), 0f);

        // A real pause of 1.1 s comes before the hide request; after it the keyboard is hidden and
        // the web view sits at the toolbar's measured height again.
        Thread.sleep(1100);
        pageCalls(activity, "HideKeyboardCallback", null);
        assertFalse(keyboard.isSoftInputVisible());
        assertEquals(activity.findViewById(R.id.toolbar).getMeasuredHeight(), webView.getY(), 0f);
    }

    @Test
    public void activationStateSetsDrawerAndToolbarClickable() {
        MainActivity activity = signIn();
        // State 1 makes the drawer and toolbar clickable; state 0 turns both off.
        pageCalls(activity, "ActiveChangeCallback", "{\"activationState\":1}");
        assertTrue(activity.findViewById(R.id.drawer_layout).isClickable());
        assertTrue(activity.findViewById(R.id.toolbar).isClickable());

        pageCalls(activity, "ActiveChangeCallback", "{\"activationState\":0}");
        assertFalse(activity.findViewById(R.id.drawer_layout).isClickable());
        assertFalse(activity.findViewById(R.id.toolbar).isClickable());
    }
}

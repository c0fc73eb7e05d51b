/*
 * Checks what MainActivity shows at launch depending on the saved server path and language,
 * including layout direction and locale, and that a recreated activity reloads the path in its own
 * web view.
 */
package com.peldalix.priority.ui.screens;

import static com.peldalix.priority.AppDriver.launch;
import static com.peldalix.priority.AppDriver.page;
import static com.peldalix.priority.AppDriver.preferences;
import static com.peldalix.priority.AppDriver.shown;
import static com.peldalix.priority.AppDriver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.peldalix.priority.R;
import com.peldalix.priority.network.PriorityScriptImpl;
import com.peldalix.priority.stubs.ServerPageShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

// J1: Android starts MainActivity.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerPageShadow.class)
public class StartTest {

    @Test
    public void firstStartShowsServerPathScreenInHebrew() {
        // With no saved path the address screen shows, the page has the Android script interface,
        // and the layout is right-to-left in the iw locale.
        MainActivity activity = start();

        assertTrue(shown(activity, R.id.server_address_edit_text));
        assertFalse(shown(activity, R.id.user_name_edit_text));
        assertTrue(shown(activity, R.id.toolbar));
        assertTrue(activity.findViewById(R.id.main_menu_fragment) != null);
        assertTrue(activity.findViewById(R.id.direct_menu_fragment) != null);
        assertTrue(page(activity).getJavascriptInterface("Android") instanceof PriorityScriptImpl);
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.findViewById(R.id.drawer_layout).getLayoutDirection());
        assertEquals(new Locale("iw"), activity.getResources().getConfiguration().locale);
    }

    @Test
    public void savedPathLoadsItAndShowsLoginScreenInEnglish() {
        // Language 2 gives the en locale and a left-to-right layout; a saved path is loaded at
        // once and the screen skips to the login fields.
        preferences().setServerPath("https://localhost/priority");
        preferences().setLanguage(2);

        MainActivity activity = start();

        assertEquals("https://localhost/priority", page(activity).getLastLoadedUrl());
        assertTrue(shown(activity, R.id.user_name_edit_text));
        assertFalse(shown(activity, R.id.server_address_edit_text));
        assertEquals(View.LAYOUT_DIRECTION_LTR, activity.findViewById(R.id.drawer_layout).getLayoutDirection());
        assertEquals(new Locale("en"), activity.getResources().getConfiguration().locale);
    }

    @Test
    public void recreatedActivityLoadsTheSavedPathInItsOwnWebView() {
        preferences().setServerPath("https://localhost/priority");
        // recreate builds a new activity; page(recreated) checks that its new web view, not the
        // old one, loaded the path.
        MainActivity recreated = launch().recreate().get();

        assertEquals("https://localhost/priority", page(recreated).getLastLoadedUrl());
    }
}

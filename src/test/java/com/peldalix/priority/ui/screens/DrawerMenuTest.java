/*
 * Drives the signed-in app's drawers by clicks and page callbacks: the main menu with submenus,
 * back and tabs, the tools list with server change, and the direct activation drawer on the
 * opposite edge. ServerPageShadow is the WebView's shadow, so signIn ends logged in with menus
 * whose rows the assertions name (Sales, Orders, Customers). Each row tap is checked by the last
 * script sent to the page, and each drawer state by settle, since an animated drawer does not
 * reach its end by idling alone. Languages 1 and 2 are run to cover both layout directions.
 */
package com.peldalix.priority.ui.screens;

import static com.peldalix.priority.AppDriver.click;
import static com.peldalix.priority.AppDriver.sent;
import static com.peldalix.priority.AppDriver.settle;
import static com.peldalix.priority.AppDriver.signIn;
import static com.peldalix.priority.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peldalix.priority.AppDriver;
import com.peldalix.priority.R;
import com.peldalix.priority.stubs.ServerPageShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// J6-J10: the drawer menus, with the page stand-in.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerPageShadow.class)
public class DrawerMenuTest {

    private static View row(MainActivity activity, int list, int position) {
        // Idling first lets an adapter change from the previous action be laid out before the
        // child is read.
        AppDriver.idle();
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(list);
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is scrolled to its top.
        return recyclerView.getChildAt(position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.menu_title)).getText().toString();
    }

    private static int rowHeight(MainActivity activity) {
        // One row is the item height plus the spacer; the direct list's height is a whole number
        // of these.
        return activity.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height)
                + activity.getResources().getDimensionPixelSize(R.dimen.recycler_spacer_height);
    }

    private static void openMainDrawer(MainActivity activity) {
        click(activity, R.id.activation_menu);
        // The click only starts the animation; settle lets it finish before isDrawerOpen is asked.
        assertTrue(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));
    }

    @Test
    public void mainMenuOpensSubmenusGoesBackAndRunsLeaves() {
        MainActivity activity = signIn();
        openMainDrawer(activity);
        View sales = row(activity, R.id.menu_recycle_view, 0);
        assertEquals("Sales", title(sales));
        // The arrow shows on a row of type M, one that opens a submenu.
        assertEquals(View.VISIBLE, sales.findViewById(R.id.next_menu).getVisibility());

        sales.performClick();
        // The submenu tap sends code 0, menu id 0, the row's exec 10, then etype, name and type.
        assertEquals("javascript:menuClickNew(0, 0 , 10 , 'M', 'SALES', 'M')", sent(activity));
        assertEquals("Orders", title(row(activity, R.id.menu_recycle_view, 0)));
        assertEquals("Sales", text(activity, R.id.main_menu_header_text));
        // Inside a submenu the header shows the parent's title and a back link.
        assertTrue(activity.findViewById(R.id.main_menu_header_back_text).isShown());

        click(activity, R.id.main_menu_header_back_layout);
        assertEquals("Sales", title(row(activity, R.id.menu_recycle_view, 0)));
        assertEquals("Main menu", text(activity, R.id.main_menu_header_text));
        assertFalse(activity.findViewById(R.id.main_menu_header_back_text).isShown());

        // Re-entering Sales lets the back press below be checked.
        row(activity, R.id.menu_recycle_view, 0).performClick();
        AppDriver.idle();
        // Back inside a submenu returns one level up and leaves the drawer open.
        activity.onBackPressed();
        assertEquals("Sales", title(row(activity, R.id.menu_recycle_view, 0)));
        assertTrue(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));

        row(activity, R.id.menu_recycle_view, 1).performClick();
        // A row of type F is a leaf: it sends its click and the drawer closes.
        assertEquals("javascript:menuClickNew(0, 0 , 20 , 'F', 'CUSTOMERS', 'F')", sent(activity));
        assertFalse(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));
    }

    @Test
    public void rowsShowIconColourGreyWhenDisabledCheckAndIgnoreDisabledTaps() {
        MainActivity activity = signIn();
        // Replaces the main menu (type 0) with two F rows: the first disabled with icon W, the
        // second checked with icon O.
        AppDriver.pageCalls(activity, "MenuChangeCallback", "{\"menuType\":\"0\",\"menuId\":\"0\",\"menuXmlData\":"
                + "\"<MenuRoot><Menu><exec>1</exec><type>F</type><icontype>W</icontype><enabled>0</enabled><title>Off</title></Menu>"
                + "<Menu><exec>2</exec><type>F</type><icontype>O</icontype><checked>1</checked><title>On</title></Menu></MenuRoot>\"}");
        String before = sent(activity);

        View off = row(activity, R.id.menu_recycle_view, 0);
        TextView offIcon = (TextView) off.findViewById(R.id.menu_type);
        assertEquals("W", offIcon.getText().toString());
        // A disabled row keeps its W icon colour but greys its title.
        assertEquals(activity.getResources().getColor(R.color.menu_icon_w), offIcon.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.edit_text_text_color),
                ((TextView) off.findViewById(R.id.menu_title)).getCurrentTextColor());
        // An unchecked row has no background on its icon.
        assertEquals(null, offIcon.getBackground());
        // Tapping the disabled row sends nothing, so the last script is unchanged.
        off.performClick();
        assertEquals(before, sent(activity));

        View on = row(activity, R.id.menu_recycle_view, 1);
        TextView onIcon = (TextView) on.findViewById(R.id.menu_type);
        // Icon O is drawn in the menu_icon_p colour and the enabled title in menu_text_color.
        assertEquals(activity.getResources().getColor(R.color.menu_icon_p), onIcon.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.menu_text_color),
                ((TextView) on.findViewById(R.id.menu_title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, onIcon.getVisibility());
        // The check mark is the icon view's background.
        assertTrue(onIcon.getBackground() != null);
    }

    @Test
    public void checkDoesNotStayOnReusedRowsOfUncheckedSubmenu() {
        MainActivity activity = signIn();
        AppDriver.pageCalls(activity, "MenuChangeCallback", "{\"menuType\":\"0\",\"menuId\":\"0\",\"menuXmlData\":"
                + "\"<MenuRoot><Menu><exec>10</exec><type>M</type><checked>1</checked><title>Sales</title></Menu></MenuRoot>\"}");
        // The checked Sales row carries the background before the submenu opens.
        assertTrue(row(activity, R.id.menu_recycle_view, 0).findViewById(R.id.menu_type).getBackground() != null);

        row(activity, R.id.menu_recycle_view, 0).performClick();
        View orders = row(activity, R.id.menu_recycle_view, 0);
        assertEquals("Orders", title(orders));
        // The reused row view now shows Orders with no background, so binding must clear the check
        // mark as well as set it.
        assertEquals(null, orders.findViewById(R.id.menu_type).getBackground());
    }

    @Test
    public void favoritesTabShowsFavoritesAndEachTabKeepsItsLevel() {
        MainActivity activity = signIn();
        openMainDrawer(activity);
        // Sales is opened in the main tab first, so its level can be checked after switching tabs.
        row(activity, R.id.menu_recycle_view, 0).performClick();

        click(activity, R.id.favorite_menu_button);
        // The Favorites tab opens at its own top level, with no back link.
        assertEquals("Favorites", text(activity, R.id.main_menu_header_text));
        assertEquals("Customers", title(row(activity, R.id.menu_recycle_view, 0)));
        assertFalse(activity.findViewById(R.id.main_menu_header_back_text).isShown());

        click(activity, R.id.main_menu_button);
        // Returning to the main tab restores the Sales level and its back link.
        assertEquals("Sales", text(activity, R.id.main_menu_header_text));
        assertEquals("Orders", title(row(activity, R.id.menu_recycle_view, 0)));
        assertTrue(activity.findViewById(R.id.main_menu_header_back_text).isShown());
    }

    @Test
    public void toolsChangeServerRowClearsDataAndShowsServerPathScreen() {
        MainActivity activity = signIn();
        openMainDrawer(activity);
        click(activity, R.id.tools_button);
        // The tools button sends code 5 with zeros and empty strings.
        assertEquals("javascript:menuClickNew(5, 0 , 0 , '', '', '')", sent(activity));
        assertEquals("Tools", text(activity, R.id.main_menu_header_text));
        assertEquals("Change password", title(row(activity, R.id.menu_recycle_view, 0)));
        View changeServer = row(activity, R.id.menu_recycle_view, 1);
        assertEquals("Change server", title(changeServer));

        // Change server closes the drawer, clears the stored path and shows the server address
        // screen again.
        changeServer.performClick();
        assertFalse(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));
        assertEquals("", com.peldalix.priority.PriorityPreference.getInstance(activity).getServerPath());
        assertTrue(AppDriver.shown(activity, R.id.server_address_edit_text));

        AppDriver.type(activity, R.id.server_address_edit_text, "localhost/other");
        click(activity, R.id.enter_button);
        assertEquals("https://localhost/other", com.peldalix.priority.PriorityPreference.getInstance(activity).getServerPath());
        assertTrue(AppDriver.shown(activity, R.id.user_name_edit_text));
    }

    @Test
    public void toolsLeafRowTappedFirstRequestsToolsLevelAgain() {
        MainActivity activity = signIn();
        openMainDrawer(activity);
        click(activity, R.id.tools_button);

        // A leaf in the tools list sends the tools-level request again instead of its own row
        // data.
        row(activity, R.id.menu_recycle_view, 0).performClick();
        AppDriver.idle();
        assertEquals("javascript:menuClickNew(5, 0 , 0 , '', '', '')", sent(activity));
        // The open dialogs count shows 1 after the tools leaf runs.
        assertEquals("1", text(activity, R.id.open_dialogs_text));
        assertFalse(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));
    }

    @Test
    public void findEntitySendsFindEntityAndClosesDrawer() {
        MainActivity activity = signIn();
        openMainDrawer(activity);
        click(activity, R.id.find_entity_button);
        assertEquals("javascript:findEntity()", sent(activity));
        assertFalse(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));
    }

    @Test
    public void directActivationOpensOtherEdgeAndRunsRow() {
        MainActivity activity = signIn();
        View directDrawer = activity.findViewById(R.id.direct_menu_fragment);
        View button = activity.findViewById(R.id.direct_activation);
        // After sign-in the direct list is not empty, so the button is enabled and the list is
        // exactly one row high.
        assertTrue(button.isEnabled());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.direct_recycle_view);
        // The list's height is set from its row count, here one row.
        assertEquals(rowHeight(activity), list.getLayoutParams().height);

        click(activity, R.id.direct_activation);
        // The direct drawer opens on its own edge while the main drawer stays closed.
        assertTrue(settle(activity).isDrawerOpen(directDrawer));
        assertFalse(settle(activity).isDrawerOpen(activity.findViewById(R.id.main_menu_fragment)));

        row(activity, R.id.direct_recycle_view, 0).performClick();
        // Code 3 is direct activation; the row has exec 30 and type P.
        assertEquals("javascript:menuClickNew(3, 0 , 30 , 'P', 'ACTIVATE', 'P')", sent(activity));
        assertFalse(settle(activity).isDrawerOpen(directDrawer));
    }

    @Test
    public void eachButtonOpensAndEachRowClosesItsOwnDrawerInHebrewAndEnglish() {
        // Each pass sets the language before signing in again, so both layout directions are
        // covered.
        for (int language : new int[] {1, 2}) {
            AppDriver.preferences().setLanguage(language);
            // The stored path from the previous pass is removed, so signIn finds the server
            // address screen it types into.
            AppDriver.preferences().deleteServerPath();
            MainActivity activity = signIn();
            View mainDrawer = activity.findViewById(R.id.main_menu_fragment);
            View directDrawer = activity.findViewById(R.id.direct_menu_fragment);

            openMainDrawer(activity);
            assertFalse(settle(activity).isDrawerOpen(directDrawer));
            // Row 1 of the main menu is a leaf, so tapping it closes the main drawer.
            row(activity, R.id.menu_recycle_view, 1).performClick();
            assertFalse(settle(activity).isDrawerOpen(mainDrawer));

            click(activity, R.id.direct_activation);
            assertTrue(settle(activity).isDrawerOpen(directDrawer));
            assertFalse(settle(activity).isDrawerOpen(mainDrawer));
            row(activity, R.id.direct_recycle_view, 0).performClick();
            assertFalse(settle(activity).isDrawerOpen(directDrawer));
        }
    }

    @Test
    public void directListIsCappedAtTenRowsAndAnEmptyOneDisablesTheButton() {
        MainActivity activity = signIn();
        StringBuilder rows = new StringBuilder();
        // Twelve P rows, two more than the list shows at once.
        for (int i = 0; i < 12; i++) {
            rows.append("<Menu><exec>").append(i).append("</exec><type>P</type><title>Row</title></Menu>");
        }
        AppDriver.pageCalls(activity, "MenuChangeCallback",
                "{\"menuType\":\"3\",\"menuId\":\"0\",\"menuXmlData\":\"<MenuRoot>" + rows + "</MenuRoot>\"}");
        // The height stops at ten rows even though twelve were sent.
        assertEquals(10 * rowHeight(activity), activity.findViewById(R.id.direct_recycle_view).getLayoutParams().height);

        AppDriver.pageCalls(activity, "MenuChangeCallback",
                "{\"menuType\":\"3\",\"menuId\":\"0\",\"menuXmlData\":\"<MenuRoot></MenuRoot>\"}");
        // An empty direct menu disables its button.
        assertFalse(activity.findViewById(R.id.direct_activation).isEnabled());
    }
}

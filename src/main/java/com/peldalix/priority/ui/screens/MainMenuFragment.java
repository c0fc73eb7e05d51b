/*
 * Shows a three-tab menu (main, favorites, tools) in one RecyclerView by swapping among three
 * adapters, each tab with its own back stack of MenuData levels. Menu data comes in through
 * onMenuChanged, which routes by menu type to a create method that fills the matching adapter and
 * adds a root entry when that tab's stack is empty. Item clicks push a level for submenu items and
 * forward the click to the host activity, which must implement MainMenuFragmentListener. The back
 * layout and onBackPressed pop levels. Several fields are static, so the active tab, last clicked
 * item and last callback object are shared by every instance of this fragment.
 */
package com.peldalix.priority.ui.screens;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldalix.priority.R;
import com.peldalix.priority.network.data.InitAfterLoginCallbackObject;
import com.peldalix.priority.network.data.MenuChangedCallbackObject;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuAdapter;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuItem;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends Fragment implements MainMenuAdapter.OnMainMenuItemClickListener, View.OnClickListener, GestureDetector.OnGestureListener {


    private static final String PREFERENCES_TYPE = "Pref";
    private static final String TAG = MainMenuFragment.class.getSimpleName();

    /**
     * Swipe limits used only by onFling: distances in pixels of MotionEvent coordinates, velocity
     * in pixels per second as GestureDetector reports it.
     */
    public static final int SWIPE_MIN_DISTANCE = 120;
    public static final int SWIPE_THRESHOLD_VELOCITY = 200;
    public static final int SWIPE_MAX_OFF_PATH = 800;

    /**
     * One back stack level. menuChangedCallbackObject is the list the user was looking at when the
     * level was pushed, and clickedItem is the item clicked there. Root entries carry a
     * null item.
     */
    public static class MenuData{
        public MenuData(MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem clickedItem) {
            this.menuChangedCallbackObject = menuChangedCallbackObject;
            this.clickedItem = clickedItem;
        }

        public MainMenuItem clickedItem;
        public MenuChangedCallbackObject menuChangedCallbackObject;
        public String menuHeader;
    }

    /**
     * Codes stored in mActiveMenu; they pick which adapter and which back stack clicks and back
     * presses act on.
     */
    static final byte ACTIVE_MENU_MAIN = 0;
    static final byte ACTIVE_MENU_FAVORITES = 1;
    static final byte ACTIVE_MENU_TOOLS = 2;

    private LinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    MainMenuAdapter mMainMenuAdapter;
    MainMenuAdapter mMainMenuFavoritesAdapter;
    MainMenuAdapter mMainMenuToolsAdapter;
    TextView mHeader;
    ImageButton mMainMenuButton;
    ImageButton mFindEntityButton;
    ImageButton mFavoriteButton;
    ImageButton mToolsButton;
    ImageButton mHamburgerButton;
    TextView mFindEntityButtonTextView;
    TextView mMainMenuButtonTextView;
    TextView mFavoriteButtonTextView;
    TextView mToolsButtonTextView;
    ImageView mMenuBackButton;
    LinearLayout mMenuBackLayout;
    TextView mMenuBackText;
    Activity mActivity;
    /**
     * Static, so it outlives view recreation; changeActiveButton and resetMenus are the only
     * places that write it.
     */
    static byte mActiveMenu = ACTIVE_MENU_MAIN;
    MainMenuFragmentListener mListener;
    /**
     * Both static: set by onItemClick, and mMenuChangedCallbackObject also by onMenuChanged and
     * the tools paths.
     */
    static MainMenuItem mMainMenuClickedItem;
    static MenuChangedCallbackObject mMenuChangedCallbackObject;
    /**
     * In each stack the last entry is the level on screen and index 0 is the root entry. The tab
     * buttons read the last entry, so each stack must hold its root before its button is pressed.
     */
    List<MenuData> mMenuBackStack = new ArrayList<>();
    List<MenuData> mMenuFavoritesBackStack = new ArrayList<>();
    List<MenuData> mMenuToolsBackStack = new ArrayList<>();
    /**
     * Set by initTitles and used as the title of the item that createToolsMenu appends.
     */
    static String toolsChangeServerTitle = "";
    /**
     * While true, the next non-empty tools list gets the extra preferences item appended.
     * createToolsMenu clears it after appending, and the tools button and the tools back-to-root
     * path set it again.
     */
    static boolean newTools = true;
    /**
     * These keep the last non-null callback object and clicked item seen by onItemClick.
     */
    static MenuChangedCallbackObject prevMenuChangedCallbackObject;
    static MainMenuItem prevMainMenuClickedItem;

    // Interface
    public interface MainMenuFragmentListener {
        void onMenuPressed(MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem mainMenuItem);
        void onFindEntityPressed();
        void onFavoritePressed();
        void onToolsPressed(MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem mainMenuItem);
        void onHamburgerPressed();
        void onPreferencesPressed();
        void onMainMenuPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to the container here; the framework adds the returned view.
        View view = inflater.inflate(R.layout.menu_fragment, container, false);

        //  Adapters
        mMainMenuAdapter = new MainMenuAdapter(null , this);
        // All three adapters start empty and report clicks to this fragment; the tools one is
        // replaced whenever the tools tab is reopened.
        mMainMenuFavoritesAdapter = new MainMenuAdapter(null , this);
        mMainMenuToolsAdapter = new MainMenuAdapter(null , this);

        // Recycler view
        mRecyclerView = (RecyclerView) view.findViewById(R.id.menu_recycle_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The main adapter is shown first, matching the main tab selected below.
        mRecyclerView.setAdapter(mMainMenuAdapter);
        mRecyclerView.setHasFixedSize(true);
        // The divider is inserted at decoration index 0, ahead of any other decorations.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL), 0);


        // Header
        mHeader = (TextView) view.findViewById(R.id.main_menu_header_text);
        mMenuBackLayout= (LinearLayout) view.findViewById(R.id.main_menu_header_back_layout);
        mMenuBackButton= (ImageView) view.findViewById(R.id.main_menu_header_back_button);
        mMenuBackText= (TextView) view.findViewById(R.id.main_menu_header_back_text);


        // Buttons
        mMainMenuButton = (ImageButton) view.findViewById(R.id.main_menu_button);
        mMainMenuButtonTextView = (TextView) view.findViewById(R.id.main_menu_button_text_view);
        mFavoriteButton = (ImageButton) view.findViewById(R.id.favorite_menu_button);
        mFavoriteButtonTextView = (TextView) view.findViewById(R.id.my_menu_button_text_view);
        mFindEntityButton = (ImageButton) view.findViewById(R.id.find_entity_button);
        mFindEntityButtonTextView = (TextView) view.findViewById(R.id.find_entity_button_text_view);
        mToolsButton = (ImageButton) view.findViewById(R.id.tools_button);
        mToolsButtonTextView = (TextView) view.findViewById(R.id.tools_text_view);

        mHamburgerButton= (ImageButton) view.findViewById(R.id.main_menu_header_menu_toggle);

        //  Set listeners
        mMainMenuButton.setOnClickListener(this);
        mFavoriteButton.setOnClickListener(this);
        mFindEntityButton.setOnClickListener(this);
        mToolsButton.setOnClickListener(this);
        mHamburgerButton.setOnClickListener(this);
        mMenuBackLayout.setOnClickListener(this);

        // Init UI
        showHideBackIndicator(false);
        changeActiveButton(ACTIVE_MENU_MAIN);


        return view;
    }

    /**
     * A menu id of "0" marks a root listing. That tab's stack is cleared, so the create method
     * pushes a fresh root entry. For example, a main menu with id "0" while the stack holds three
     * levels leaves one root entry headed by the main_menu string. Other menu types only update
     * mMenuChangedCallbackObject.
     */
    public void onMenuChanged(MenuChangedCallbackObject menuChangedCallbackObject)
    {
        Log.i(TAG, "onMenuChanged type: " + menuChangedCallbackObject.getMenuType());
        Log.i(TAG, "onMenuChanged data: " + menuChangedCallbackObject.getMenuXmlData());
        mMenuChangedCallbackObject = menuChangedCallbackObject;
        if (menuChangedCallbackObject.getMenuTypeEnum() == MainMenuItem.MenuType.MAIN_MENU)
        {
            if(menuChangedCallbackObject.getMenuId().equals("0")) {
                mMenuBackStack.clear();
            }
            createMenu(menuChangedCallbackObject);
        }
        else if (menuChangedCallbackObject.getMenuTypeEnum() == MainMenuItem.MenuType.FAVORITE_MENU)
        {
            if(menuChangedCallbackObject.getMenuId().equals("0")) {
                mMenuFavoritesBackStack.clear();
            }
            createFavoritesMenu(menuChangedCallbackObject);
        }
        else if (menuChangedCallbackObject.getMenuTypeEnum() == MainMenuItem.MenuType.TOOLS_MENU)
        {
            if(menuChangedCallbackObject.getMenuId().equals("0")) {
                mMenuToolsBackStack.clear();
            }
            createToolsMenu(menuChangedCallbackObject);
        }
    }

    /**
     * Must run before the first favorites or tools menu is built. Their root headers copy the
     * button labels, and the appended tools item takes toolsChangeServerTitle.
     */
    public void initTitles(InitAfterLoginCallbackObject initAfterLoginCallbackObject)
    {
        // The main title goes both on the tab button and in the header, since the main root is
        // what shows first.
        mMainMenuButtonTextView.setText(initAfterLoginCallbackObject.getMenuMainTitle());
        mHeader.setText(initAfterLoginCallbackObject.getMenuMainTitle());
        mFavoriteButtonTextView.setText(initAfterLoginCallbackObject.getMenuFavoriteTitle());
        mFindEntityButtonTextView.setText(initAfterLoginCallbackObject.getMenuSearchTitle());
        mMenuBackText.setText(initAfterLoginCallbackObject.getMenuBackTitle());
        mToolsButtonTextView.setText(initAfterLoginCallbackObject.getMenuToolsTitle());
        toolsChangeServerTitle = initAfterLoginCallbackObject.getToolsChangeServerTitle();
    }

    /**
     * Empties all three back stacks and selects the main tab.
     */
    public void resetMenus() {
        // After this, a stack gets a root again only through onMenuChanged, or for tools also
        // through the tools button.
        mMenuBackStack.clear();
        mMenuFavoritesBackStack.clear();
        mMenuToolsBackStack.clear();
        mActiveMenu = ACTIVE_MENU_MAIN;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for resource lookups in createMenu.
        mActivity = activity;
        try {
            // A host that does not implement the listener fails here with a message naming it.
            mListener = (MainMenuFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MainMenuFragmentListener");
        }
    }

    /**
     * Handles taps from whichever adapter is attached, using mActiveMenu to decide which stack the
     * tap belongs to.
     */
    @Override
    public void onItemClick(View view, int position, MenuChangedCallbackObject menuChangedCallbackObject) {

        // The appended preferences item in tools mode leaves the tools tree: it switches back to
        // the main tab and adapter, closes via onHamburgerPressed, then opens preferences, pushing
        // nothing. This test runs before the enabled check.
        if( mActiveMenu == ACTIVE_MENU_TOOLS && ((MainMenuItem)view.getTag()).getType().equals(PREFERENCES_TYPE))
        {
            changeActiveButton(ACTIVE_MENU_MAIN);
            mRecyclerView.setAdapter(mMainMenuAdapter);

            mListener.onHamburgerPressed();
            mListener.onPreferencesPressed();
            return;
        }
        MainMenuItem menuItem = (MainMenuItem)view.getTag();
        // Items with enabled equal to 0 are ignored completely, with no stack change and no
        // callback.
        if(menuItem.getEnabled() == 0)
        {
            return;
        }
        mMenuChangedCallbackObject = menuChangedCallbackObject;
        // The item comes from the callback object's list by position, while menuItem comes
        // from the view tag. Both are assumed to describe the same row.
        mMainMenuClickedItem = menuChangedCallbackObject.getMainMenuItems().get(position);

        MenuData menuData = null;
        // Types "M" and "Menu" open a deeper level. The header takes the item's title, showing the
        // text "null" when it has none, and the list that was on screen is pushed with the clicked
        // item onto the active tab's stack.
        if( menuItem.getType().equals("M") || menuItem.getType().equals("Menu"))
        {
            showHideBackIndicator(true);
            mHeader.setText(menuItem.getTitle() == null ? "null" : menuItem.getTitle());

            menuData = new MenuData(menuChangedCallbackObject, mMainMenuClickedItem);
            menuData.menuHeader = menuItem.getTitle() == null ? "null" : menuItem.getTitle();

            if( mActiveMenu == ACTIVE_MENU_MAIN)
            {
                mMenuBackStack.add(menuData);
            }
            else if( mActiveMenu == ACTIVE_MENU_FAVORITES)
            {
                mMenuFavoritesBackStack.add(menuData);
            }
            else if( mActiveMenu == ACTIVE_MENU_TOOLS)
            {
                mMenuToolsBackStack.add(menuData);
            }

            if (mMainMenuClickedItem != null) {
                prevMainMenuClickedItem = mMainMenuClickedItem;
            }
        }

        // The host is told about every enabled item, whether it opens a submenu or is a leaf.
        mListener.onMenuPressed(mMenuChangedCallbackObject, mMainMenuClickedItem);

        // Leaf item. In tools mode the header goes back to the current tools level, and that level
        // is requested again with its own stored data.
        if(!(menuItem.getType().equals("M") || menuItem.getType().equals("Menu")))
        {
            if( mActiveMenu == ACTIVE_MENU_TOOLS) {
                menuData = mMenuToolsBackStack.get(mMenuToolsBackStack.size() - 1);
                mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                mListener.onToolsPressed(menuData.menuChangedCallbackObject, menuData.clickedItem);
            }
            // Leaf items end by closing through the host.
            mListener.onHamburgerPressed();
        }
        // prevMenuChangedCallbackObject only ever takes a non-null value, so it keeps the last
        // real object seen.
        if (mMenuChangedCallbackObject != null) {
            prevMenuChangedCallbackObject = mMenuChangedCallbackObject;
        }
    }

    /**
     * Takes a boxed Byte that is unboxed for the switch. It writes mActiveMenu and marks exactly
     * one of the three tab buttons as selected.
     */
    private void changeActiveButton(Byte activeMenu)
    {
        mActiveMenu = activeMenu;
        switch (activeMenu)
        {
            case ACTIVE_MENU_MAIN:
                mMainMenuButton.setSelected(true);
                mFavoriteButton.setSelected(false);
                mToolsButton.setSelected(false);
            break;

            case ACTIVE_MENU_FAVORITES:
                mMainMenuButton.setSelected(false);
                mFavoriteButton.setSelected(true);
                mToolsButton.setSelected(false);
            break;

            case ACTIVE_MENU_TOOLS:
                mMainMenuButton.setSelected(false);
                mFavoriteButton.setSelected(false);
                mToolsButton.setSelected(true);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id for the tab buttons, the hamburger toggle and the
        // back layout.
        switch (v.getId())
        {
            case R.id.main_menu_button:
            {
                // Returns to whatever main level was last shown, using the top of the main stack
                // for the header. The back indicator shows only above the root, so a stack of
                // [root, A] of size 2 shows it.
                changeActiveButton(ACTIVE_MENU_MAIN);
                MenuData menuData = mMenuBackStack.get(mMenuBackStack.size() - 1);
                mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                mRecyclerView.setAdapter(mMainMenuAdapter);
                mListener.onMainMenuPressed();

                if( mMenuBackStack.size() > 1)
                {
                    showHideBackIndicator(true);
                }
                else
                {
                    showHideBackIndicator(false);
                }
            }
            break;

            case R.id.favorite_menu_button:
            {
                // Same as the main tab but for favorites; the favorites stack needs its root from
                // onMenuChanged first.
                changeActiveButton(ACTIVE_MENU_FAVORITES);
                mMainMenuButton.setSelected(false);
                MenuData menuData = mMenuFavoritesBackStack.get(mMenuFavoritesBackStack.size() - 1);
                mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                mRecyclerView.setAdapter(mMainMenuFavoritesAdapter);
                mListener.onFavoritePressed();

                if( mMenuFavoritesBackStack.size() > 1)
                {
                    showHideBackIndicator(true);
                }
                else
                {
                    showHideBackIndicator(false);
                }
            }
            break;

            case R.id.find_entity_button:
            {
                // Search is handled by the host, and the menu then closes through
                // onHamburgerPressed.
                mListener.onFindEntityPressed();
                mListener.onHamburgerPressed();
            }
            break;

            // Each press restarts the tools tab with a fresh request object carrying only the
            // tools type and a new adapter. createToolsMenu adds the root entry if the tools stack
            // is empty. The host is then asked to load tools with the top entry's clicked item,
            // which is null at the root. Tools lists later passed to onMenuChanged fill this new
            // adapter.
            case R.id.tools_button:
            {
                changeActiveButton(ACTIVE_MENU_TOOLS);
                mMenuChangedCallbackObject = new MenuChangedCallbackObject();
                mMainMenuToolsAdapter = new MainMenuAdapter(null , this);
                mMenuChangedCallbackObject.setMenuType(MainMenuItem.MenuType.TOOLS_MENU.getMenuType());
                newTools = true;
                createToolsMenu(mMenuChangedCallbackObject);

                MenuData menuData = mMenuToolsBackStack.get(mMenuToolsBackStack.size() - 1);
                mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                mRecyclerView.setAdapter(mMainMenuToolsAdapter);
                mListener.onToolsPressed(mMenuChangedCallbackObject, menuData.clickedItem);

                if( mMenuToolsBackStack.size() > 1)
                {
                    showHideBackIndicator(true);
                }
                else
                {
                    showHideBackIndicator(false);
                }
            }
            break;

            case R.id.main_menu_header_menu_toggle:
            {
                mListener.onHamburgerPressed();
            }
            break;

            case R.id.main_menu_header_back_layout:
            {
                // The return value is unused here; the button always triggers one back step.
                onBackPressed();
            }
            break;
        }
    }

    /**
     * The main adapter always takes the new list. The root entry is added only when the stack is
     * empty, with its header from the main_menu string resource.
     */
    private void createMenu(MenuChangedCallbackObject menuChangedCallbackObject)
    {
        List<MainMenuItem> menuListItems = menuChangedCallbackObject.getMainMenuItems();
        mMainMenuAdapter.setItemArray(menuListItems, menuChangedCallbackObject);
        mMainMenuAdapter.notifyDataSetChanged();
        if (mMenuBackStack.size() == 0){
            if(menuChangedCallbackObject == null){
                Log.i(TAG, "createMenu - menuChangedCallbackObject null" );
            }
            MenuData menuData = new MenuData(menuChangedCallbackObject,null);
            menuData.menuHeader = mActivity.getResources().getString(R.string.main_menu);
            mMenuBackStack.add(menuData);
        }
    }

    private void createFavoritesMenu(MenuChangedCallbackObject menuChangedCallbackObject)
    {
        List<MainMenuItem> menuListFavoritesItems = menuChangedCallbackObject.getMainMenuItems();
        // An empty or null list leaves the previous favorites on screen while the root entry is
        // still added if missing.
        if(menuListFavoritesItems != null && menuListFavoritesItems.size() > 0) {
            mMainMenuFavoritesAdapter.setItemArray(menuListFavoritesItems, menuChangedCallbackObject);
            mMainMenuFavoritesAdapter.notifyDataSetChanged();
        }
        if(mMenuFavoritesBackStack.size() == 0) {
            MenuData menuData = new MenuData(menuChangedCallbackObject,null);
            // The root header copies the favorites button label, which initTitles sets.
            menuData.menuHeader = mFavoriteButtonTextView.getText().toString();
            mMenuFavoritesBackStack.add(menuData);
        }
    }

    private void createToolsMenu(MenuChangedCallbackObject menuChangedCallbackObject)
    {
        List<MainMenuItem> menuListToolsItems = menuChangedCallbackObject.getMainMenuItems();
        if(menuListToolsItems != null && menuListToolsItems.size() > 0) {
            // Appends to the callback object's own list, so the added item stays in that object.
            // For example, four items with newTools true become five and newTools turns false, so
            // the next tools list arrives without the extra item until newTools is set again. The
            // item's "Pref" type is what onItemClick checks.
            if (newTools) {
                newTools = false;
                MainMenuItem toolItem = new MainMenuItem();
                toolItem.setTitle(toolsChangeServerTitle);
                toolItem.setExec(1000);
                toolItem.setEnabled(1);
                toolItem.setType(PREFERENCES_TYPE);
                toolItem.setHelp("mMultiComp");
                menuListToolsItems.add(toolItem);
            }
            mMainMenuToolsAdapter.setItemArray(menuListToolsItems, menuChangedCallbackObject);
            mMainMenuToolsAdapter.notifyDataSetChanged();
        }

        if(mMenuToolsBackStack.size() == 0) {
            MenuData menuData = new MenuData(menuChangedCallbackObject, null);
            // The root header copies the tools button label, as set by initTitles.
            menuData.menuHeader = mToolsButtonTextView.getText().toString();
            mMenuToolsBackStack.add(menuData);
        }
    }

    private void showHideBackIndicator(boolean show) {

        if(show) {
            mMenuBackButton.setVisibility(View.VISIBLE);
            mMenuBackText.setVisibility(View.VISIBLE);
        }
        else {
            // The button stays INVISIBLE and keeps its space, while the text is GONE and frees its
            // space.
            mMenuBackButton.setVisibility(View.INVISIBLE);
            mMenuBackText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when the view is not shown; while shown, every branch for the three tabs
     * consumes the press. At a root it closes through onHamburgerPressed instead of popping.
     */
    public boolean onBackPressed() {
        boolean consumed = false;

        if(getView().isShown()) {
            switch (mActiveMenu) {
                case ACTIVE_MENU_MAIN:
                    if (mMenuBackStack.size() > 1) {
                        consumed = true;
                        // Each entry holds the list the user saw when the level was pushed. So
                        // popping the top rebuilds the parent list from that entry, and the header
                        // comes from the entry below. For example, [root, A, B] showing B's items
                        // pops B's entry, shows A's items under A's title, and leaves 2 entries
                        // with the back indicator still visible.
                        MenuData menuData = mMenuBackStack.get(mMenuBackStack.size() - 2);
                        mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                        menuData = mMenuBackStack.get(mMenuBackStack.size() - 1);
                        mMenuBackStack.remove(mMenuBackStack.size() - 1);
                        createMenu(menuData.menuChangedCallbackObject);

                        if( mMenuBackStack.size() > 1)
                        {
                            showHideBackIndicator(true);
                        }
                        else
                        {
                            showHideBackIndicator(false);
                        }
                    }
                else
                    {
                        consumed = true;
                        mListener.onHamburgerPressed();
                    }
                    break;
                case ACTIVE_MENU_FAVORITES:
                    if (mMenuFavoritesBackStack.size() > 1) {
                        consumed = true;
                        // Same pop as the main tab, applied to the favorites stack and adapter.
                        MenuData menuData = mMenuFavoritesBackStack.get(mMenuFavoritesBackStack.size() - 2);
                        mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                        menuData = mMenuFavoritesBackStack.get(mMenuFavoritesBackStack.size() - 1);
                        mMenuFavoritesBackStack.remove(mMenuFavoritesBackStack.size() - 1);
                        createFavoritesMenu(menuData.menuChangedCallbackObject);

                        if( mMenuFavoritesBackStack.size() > 1)
                        {
                            showHideBackIndicator(true);
                        }
                        else
                        {
                            showHideBackIndicator(false);
                        }
                    }
                    else
                    {
                        consumed = true;
                        mListener.onHamburgerPressed();
                    }
                    break;

                case ACTIVE_MENU_TOOLS:
                    // Tools levels deeper than one below the root are popped, and the host reloads
                    // the new top level through onMenuPressed with its stored list and item
                    // instead of rebuilding it locally.
                    if (mMenuToolsBackStack.size() > 2) {

                        consumed = true;
                        MenuData menuData = mMenuToolsBackStack.get(mMenuToolsBackStack.size() - 2);
                        mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                        mMenuToolsBackStack.remove(mMenuToolsBackStack.size() - 1);
                        mListener.onMenuPressed(menuData.menuChangedCallbackObject, menuData.clickedItem);
                        showHideBackIndicator(true);
                    }
                    else if(mMenuToolsBackStack.size() > 1)
                    {
                        // One level above the root, going back restarts tools from scratch with a
                        // root request (id "0") and a new adapter. The root entry is kept, so
                        // createToolsMenu adds none. When the host answers through onMenuChanged
                        // with id "0", the tools stack is cleared and gets a new root.
                        consumed = true;
                        mMenuChangedCallbackObject = new MenuChangedCallbackObject();
                        mMainMenuToolsAdapter = new MainMenuAdapter(null, this);
                        mMainMenuClickedItem = new MainMenuItem();
                        mMenuChangedCallbackObject.setMenuType(MainMenuItem.MenuType.TOOLS_MENU.getMenuType());
                        mMenuChangedCallbackObject.setMenuId("0");
                        mMenuToolsBackStack.remove(mMenuToolsBackStack.size() - 1);
                        newTools = true;
                        createToolsMenu(mMenuChangedCallbackObject);
                        MenuData menuData = mMenuToolsBackStack.get(mMenuToolsBackStack.size() - 1);
                        mHeader.setText(menuData.menuHeader == null ? "null" : menuData.menuHeader);
                        mRecyclerView.setAdapter(mMainMenuToolsAdapter);
                        mListener.onToolsPressed(mMenuChangedCallbackObject, mMainMenuClickedItem);
                        showHideBackIndicator(false);
                    }
                    else
                    {
                        consumed = true;
                        mListener.onHamburgerPressed();
                    }
                    break;

                default:
                    break;
            }
        }

        return consumed;
    }

    /**
     * Sleeps the thread it runs on for 20 seconds, so it must be run off the UI thread. It then
     * sends onToolsPressed with the stored level's list and item from that same thread. As an
     * inner class it holds the fragment.
     */
    public class DelayedToolsRequest implements Runnable {
        MenuData menuData;
        public DelayedToolsRequest(MenuData menuData) {
            this.menuData = menuData;
        }

        public void run() {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mListener.onToolsPressed(menuData.menuChangedCallbackObject, menuData.clickedItem);
        }
    }

    @Override
    public void onPause() {
        // The menu is closed through the host whenever the fragment pauses.
        mListener.onHamburgerPressed();
        super.onPause();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {

            // Flings that drift more than 800 pixels vertically are ignored. For example, a start
            // at x 500 ending at x 300 covers 200 > 120, and with a velocity of -900 it shows the
            // left swipe toast.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(getActivity(), "Left Swipe", Toast.LENGTH_SHORT).show();
            }
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(getActivity(), "Right Swipe", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        // Always false, so the fling is never reported as consumed; any exception in the checks is
        // dropped.
        return false;
    }
}

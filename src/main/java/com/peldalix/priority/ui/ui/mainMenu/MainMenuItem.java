/*
 * Holds one menu entry's fields as read from XML, with MenuXmlParser filling them through the
 * setters and MainMenuAdapter reading title, icon type, type, enabled and checked to draw a row.
 * The nested MenuType enum maps a string code to a kind of menu, keeps a lookup table from code to
 * constant, and sends the request each kind needs through the PriorityBridge instance returned by
 * getInstance.
 */
package com.peldalix.priority.ui.ui.mainMenu;

import com.peldalix.priority.network.PriorityBridge;
import com.peldalix.priority.network.data.MenuChangedCallbackObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MainMenuItem {
    protected int mExec;
    /**
     * Starts at 1, so an entry whose XML has no enabled element is drawn as enabled; the adapter
     * dims only on 0.
     */
    private int mEnabled = 1;
    /**
     * The adapter shows the check drawable only when this is exactly 1.
     */
    private int mChecked;
    private String mName;
    private String mEType;
    private String mUserReport;
    private int mSelected;
    private String mType;
    private int mMayDesign;
    private String mHelp;
    private int mMultiComp;
    private String mZoomTitle;
    private int mMyMenu;
    protected String mTitle;
    /**
     * Short code such as "W" or "M" that the adapter shows as colored text or replaces with the
     * next-menu arrow; null means no icon.
     */
    protected String mIconType;
    /**
     * Only stored and returned here; the parser never sets it.
     */
    private ArrayList<MainMenuItem> mLastArray;

    public int getChecked() {
        return mChecked;
    }

    public void setChecked(int mChecked) {
        this.mChecked = mChecked;
    }

    public int getEnabled() {
        return mEnabled;
    }

    public void setEnabled(int mEnabled) {
        this.mEnabled = mEnabled;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getEType() {
        return mEType;
    }

    public void setEType(String mEType) {
        this.mEType = mEType;
    }

    public String getUserReport() {
        return mUserReport;
    }

    public void setUserReport(String mUserReport) {
        this.mUserReport = mUserReport;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setSelected(int mSelected) {
        this.mSelected = mSelected;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public int getMayDesign() {
        return mMayDesign;
    }

    public void setMayDesign(int mMayDesign) {
        this.mMayDesign = mMayDesign;
    }

    public String getHelp() {
        return mHelp;
    }

    public void setHelp(String mHelp) {
        this.mHelp = mHelp;
    }

    public int getMultiComp() {
        return mMultiComp;
    }

    public void setMultiComp(int mMultiComp) {
        this.mMultiComp = mMultiComp;
    }

    public String getZoomTitle() {
        return mZoomTitle;
    }

    public void setZoomTitle(String mZoomTitle) {
        this.mZoomTitle = mZoomTitle;
    }

    public int getMyMenu() {
        return mMyMenu;
    }

    public void setMyMenu(int mMyMenu) {
        this.mMyMenu = mMyMenu;
    }

    public ArrayList<MainMenuItem> getLastArray() {
        return mLastArray;
    }

    public void setLastArray(ArrayList<MainMenuItem> mLastArray) {
        this.mLastArray = mLastArray;
    }

    public int getExec() {
        return mExec;
    }

    public void setExec(int mExec) {
        this.mExec = mExec;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getIconType() {
        return mIconType;
    }

    public void setIconType(String mIconType) {
        this.mIconType = mIconType;
    }

    @Override
    public String toString() {

        // Used to log each parsed item; the icon type comes last without a label.
        return " exec: " + String.valueOf(mExec)  + " mName: " + mName + " mTitle: " + mTitle + " mEType: " + mEType +
                " mUserReport: " + mUserReport + " mSelected: " + mSelected + " type: " + mType + " mMayDesign: " + mMayDesign + " mHelp: " + mHelp +
                " mEnabled: " + String.valueOf(mEnabled) + " mChecked: " + String.valueOf(mChecked)+ " mMultiComp: " +
                mMultiComp + " mZoomTitle: " + mZoomTitle + " mMyMenu: " + mMyMenu + " " + mIconType;

    }


    public enum MenuType
    {
        /**
         * Codes are strings rather than ordinals, for example SEARCH_MENU is "100", so going from
         * a code to a constant needs getMenuTypeEnum.
         */
        MAIN_MENU("0"), FAVORITE_MENU("1"), HISTORY_MENU("2"), DIRECT_ACTIVATION("3"), FORM_SAVED_QUERIES("4"),
        TOOLS_MENU("5"), PREFERENCES_SCREEN("6"), SEARCH_MENU("100");
        private String menuType;

        MenuType(String menuType) {
            this.menuType = menuType;
        }

        public String getMenuType() {
            return menuType;
        }

        public void sendRequest(MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem item, PriorityBridge.PriorityBridgeResultListener callback) {
            PriorityBridge priorityBridge = PriorityBridge.getInstance(null, null);
            // Five kinds call menuClickNew with the callback object and item, and SEARCH_MENU
            // calls findEntity with only the callback. HISTORY_MENU and PREFERENCES_SCREEN match
            // no case, so for them nothing is sent and the callback is not passed on.
            switch (this) {
                case MAIN_MENU:
                case FAVORITE_MENU:
                case DIRECT_ACTIVATION: {
                    priorityBridge.menuClickNew(menuChangedCallbackObject, item, callback);
                    break;
                }
                case SEARCH_MENU: {

                    priorityBridge.findEntity(callback);
                    break;
                }
                case FORM_SAVED_QUERIES:{
                    priorityBridge.menuClickNew(menuChangedCallbackObject, item, callback);
                    break;
                }
                case TOOLS_MENU: {
                    priorityBridge.menuClickNew(menuChangedCallbackObject, item, callback);
                    break;
                }
            }
        }

        /**
         * Filled once when the enum class initializes; enum constants are created before later
         * static initializers run, so values() already holds all eight.
         */
        private final static HashMap<String, MenuType> menuTypesMap;
        static {
            menuTypesMap = new HashMap<String, MainMenuItem.MenuType>();
            for (MenuType type : MenuType.values()) {
                menuTypesMap.put(type.getMenuType(), type);
            }
        }

        /**
         * Returns null for an unknown or null code, for example "3" gives DIRECT_ACTIVATION but
         * "7" gives null, so callers must check.
         */
        public static MenuType getMenuTypeEnum(String menuType) {
            return menuTypesMap.get(menuType);
        }
    }

    }

/*
 * Provides a toolbar of form actions that turns button clicks into commands on a PriorityBridge
 * and enables or disables those buttons from PriorityScriptImpl callbacks. Callbacks first store
 * what they learn (open entity count, favorite flag, keyboard type), then post the matching view
 * changes to the main looper, so the stored values must be set before the post.
 * onEntTitleChangedCallback drives enabling by entity type, while onOpenEntChangeCallback with a
 * count of zero disables everything except navigation. The counter and favorite flag are static,
 * so every toolbar instance reads and writes the same values. The bridge is fetched on the first
 * click and kept for later clicks.
 */
package com.peldalix.priority.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldalix.priority.R;
import com.peldalix.priority.Utils;
import com.peldalix.priority.network.PriorityBridge;
import com.peldalix.priority.network.PriorityScriptImpl;
import com.peldalix.priority.network.data.ActiveChangeCallbackObject;
import com.peldalix.priority.network.data.EditTextMobileObject;
import com.peldalix.priority.network.data.EntTitleChangedCallbackObject;
import com.peldalix.priority.network.data.FormRowChangedCallbackObject;
import com.peldalix.priority.network.data.HomePageDisplayObject;
import com.peldalix.priority.network.data.InitAfterLoginCallbackObject;
import com.peldalix.priority.network.data.LangUserChangeCallbackObject;
import com.peldalix.priority.network.data.LoginActionStatusCallbackObject;
import com.peldalix.priority.network.data.MenuChangedCallbackObject;
import com.peldalix.priority.network.data.OpenEntChangeCallbackObject;
import com.peldalix.priority.network.data.OpenUrlCallbackObject;
import com.peldalix.priority.network.data.PreLoginInitCallbackObject;
import com.peldalix.priority.network.data.ShowKeyboardTypeObject;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuItem;

/**
 * Acts as a script listener for state changes, a click listener for its own buttons, and a bridge
 * result listener for the commands it sends.
 */
public class PriorityToolbar extends Toolbar implements PriorityScriptImpl.PriorityScriptListener, View.OnClickListener, PriorityBridge.PriorityBridgeResultListener {
    private static final String TAG = PriorityToolbar.class.getSimpleName();
    private static ActiveChangeCallbackObject activeChangeCallbackObject;
    /**
     * Last count from onOpenEntChangeCallback; it is read inside posted runnables, so the badge
     * shows the value current when the runnable runs, not when it was posted.
     */
    private static int numberOfOpenedEntities = 0;
    /**
     * isFavorite is written by onEntTitleChangedCallback and copied onto the favorite button's
     * selected state each time enableButtonsByEntityType runs.
     */
    private static boolean shouldEnableByEntity, isFavorite,shouldEnableButtonsExceptNavigation;
    private ImageView favoriteButton;
    private View prevRecordButton;
    private View nextRecordButton;
    private View newRecordButton;
    private View singleMultiRecordDisplay;
    private View searchButton;
    private View goHomeButton;
    private View undoButton;
    private View activationMenu;
    private View directActivationButton;
    private ImageView keyboardButton;
    private ImageView openDialogsButton;
    private TextView openDialogText;
    private PriorityToolBarListener priorityToolBarListener;
    private TextView rowsDisplayTextView;
    Spinner mActivationSpinner;

    /**
     * Stays null until the first click, when onClick fills it in.
     */
    private PriorityBridge mPriorityBridge;


    public PriorityToolbar(Context context) {
        super(context);
        init(context);
    }

    public PriorityToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }


    public PriorityToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children of the toolbar and returns
        // the toolbar itself, so view and this search the same tree.
        View view = inflater.inflate(R.layout.priority_tool_bar_layout, this);

        // In the layout editor only the inflation runs, so every button field below stays null
        // there.
        if (!isInEditMode()) {
            directActivationButton = view.findViewById(R.id.direct_activation);
            directActivationButton.setOnClickListener(this);

            activationMenu = view.findViewById(R.id.activation_menu);
            activationMenu.setOnClickListener(this);

            favoriteButton = view.findViewById(R.id.favorite);
            favoriteButton.setOnClickListener(this);

            searchButton = view.findViewById(R.id.search);
            searchButton.setOnClickListener(this);

            newRecordButton = view.findViewById(R.id.new_record);
            newRecordButton.setOnClickListener(this);

            openDialogsButton = view.findViewById(R.id.open_dialogs_button);
            openDialogsButton.setOnClickListener(this);

            openDialogText = view.findViewById(R.id.open_dialogs_text);

            singleMultiRecordDisplay = view.findViewById(R.id.single_multi_record_display);
            singleMultiRecordDisplay.setOnClickListener(this);

            undoButton = view.findViewById(R.id.undo);
            undoButton.setOnClickListener(this);

            // Looked up on this rather than view; both are the same object, so the result is the
            // same.
            rowsDisplayTextView = findViewById(R.id.rows_display);

            nextRecordButton = view.findViewById(R.id.next_record);
            nextRecordButton.setOnClickListener(this);

            prevRecordButton = view.findViewById(R.id.prev_record);
            prevRecordButton.setOnClickListener(this);

            goHomeButton = view.findViewById(R.id.go_home);
            goHomeButton.setOnClickListener(this);

            keyboardButton = view.findViewById(R.id.keyboard);
            keyboardButton.setOnClickListener(this);

            // Start with only navigation usable; form buttons wait for an entity type from
            // onEntTitleChangedCallback and direct activation waits for a non-empty direct
            // activation menu. The go_home and activation_menu buttons are never disabled anywhere
            // in this class.
            disableAllButtonsExceptNavigationButton();
            enableDirectActivationButton(false);

        }
    }

    @Override
    public void onMenuChanged(MenuChangedCallbackObject menuChangedCallbackObject) {
        Log.i(TAG, "onMenuChanged - MenuType = " + menuChangedCallbackObject.getMenuType());
        // Only the direct activation menu affects the toolbar; for example, 0 items disables the
        // button and 3 items enables it, while other menu types are ignored.
        if (menuChangedCallbackObject.getMenuTypeEnum() == MainMenuItem.MenuType.DIRECT_ACTIVATION) {
            enableDirectActivationButton(menuChangedCallbackObject.getMainMenuItems().size() > 0);

        }
    }

    @Override
    public void PreLoginInitCallback(PreLoginInitCallbackObject preLoginInitCallbackObject) {
        Log.i(TAG, "PreLoginInitCallback - getEnterLabel = " + preLoginInitCallbackObject.getEnterLabel());

    }

    @Override
    public void LoginStatusCallback(LoginActionStatusCallbackObject loginActionStatusCallbackObject) {
        Log.i(TAG, "LoginStatusCallback - getMessage = " + loginActionStatusCallbackObject.getMessage());

    }

    @Override
    public void onActiveChangeCallback(ActiveChangeCallbackObject activeChangeCallbackObject) {
        PriorityToolbar.activeChangeCallbackObject = activeChangeCallbackObject;
        Log.i(TAG, "onActiveChangeCallback - getActivationState = " + activeChangeCallbackObject.getActivationState());

    }

    @Override
    public void onLangUserChangeCallback(LangUserChangeCallbackObject langCallbackObject) {
        Log.i(TAG, "onLangUserChangeCallback - getLanguageId = " + langCallbackObject.getLanguageId());

    }

    @Override
    public void onHideKeyboardCallback() {
        Log.i(TAG, "onHideKeyboardCallback");

    }

    @Override
    public void onShowKeyboardCallback(ShowKeyboardTypeObject showKeyboardTypeObject) {
        Log.i(TAG, "onShowKeyboardCallback - getKeyboardType = " + showKeyboardTypeObject.getKeyboardType());
        // The stored type is what PriorityWebView.onCreateInputConnection reads to choose its
        // keyboard, so this must be set before the web view builds its next input connection.
        Utils.keyboardType = showKeyboardTypeObject.getKeyboardType();

    }

    @Override
    public void onEditTextMobileCallback(EditTextMobileObject editTextMobileObject) {
        Log.i(TAG, "onEditTextMobileCallback - getCurrentText = " + editTextMobileObject.getCurrentText());

    }

    @Override
    public void onHomePageDisplayCallback(HomePageDisplayObject homePageDisplayObject) {
        Log.i(TAG, "onHomePageDisplayCallback - isHomePageDisplayed = " + homePageDisplayObject.isHomePageDisplayed());

    }

    @Override
    public void onOpenEntChangeCallback(OpenEntChangeCallbackObject openEntChangeCallbackObject) {
        Log.i(TAG, "onOpenEntChangeCallback - getNumberOfOpenedEntities = " + openEntChangeCallbackObject.getNumberOfOpenedEntities());
        // The count is saved before the check so the posted disable can render the badge with it.
        numberOfOpenedEntities = openEntChangeCallbackObject.getNumberOfOpenedEntities();

        // A count of zero disables the form buttons and clears the badge; a non-zero count does
        // not re-enable anything here, that waits for the next entity title change.
        if (numberOfOpenedEntities == 0)
            disableAllButtonsExceptNavigationButton();

    }

    @Override
    public void onOpenURLCallback(OpenUrlCallbackObject openUrlCallbackObject) {
        Log.i(TAG, "onOpenURLCallback - url = " + openUrlCallbackObject.getUrl());

    }

    @Override
    public void onInitAfterLoginCallback(InitAfterLoginCallbackObject initAfterLoginCallbackObject) {
        Log.i(TAG, "onInitAfterLoginCallback - isKeyboardOn = " + initAfterLoginCallbackObject.isKeyboardOn());

    }

    @Override
    public void onEntTitleChangedCallback(EntTitleChangedCallbackObject entTitleChangedCallbackObject) {
        Log.i(TAG, "onEntTitleChangedCallback - isFavorite = " + entTitleChangedCallbackObject.isFavorite());
        String type = entTitleChangedCallbackObject.getType();
        // Must be assigned before enableButtonsByEntityType posts, because its runnable reads this
        // static flag when it runs.
        isFavorite = entTitleChangedCallbackObject.isFavorite();

        enableButtonsByEntityType(type);

    }

    @Override
    public void onFormRowChangedCallbackObject(FormRowChangedCallbackObject formRowChangedCallbackObject) {
        Log.i(TAG, "onFormRowChangedCallbackObject - Current / Total = " + formRowChangedCallbackObject.getCurrentRow() + " / " + formRowChangedCallbackObject.getTotalRows());
        // For example, current 3 and total 10 show "3 / 10" in the rows text.
        displayRows(formRowChangedCallbackObject.getCurrentRow(), formRowChangedCallbackObject.getTotalRows());
    }

    @Override
    public void onClick(View v) {

        // Fetched lazily on the first click and reused afterwards.
        if (mPriorityBridge ==null)
            mPriorityBridge = PriorityBridge.getInstance(null, null);

        switch (v.getId()){

            case R.id.go_home:
                Log.d(TAG, "on Click: go_home");
                // Going home is only sent when Utils.versionCompare finds the server at 17.1.0 or
                // later; on older servers the click only logs.
                if (Utils.versionCompare(Utils.serverVersion, "17.1.0") >= 0)
                    mPriorityBridge.sendGoHome(true);
                break;
            case R.id.activation_menu:
                Log.d(TAG, "on Click: activation_menu");
                if (priorityToolBarListener !=null)
                    priorityToolBarListener.openMenu();
                break;
            case R.id.prev_record:
                Log.d(TAG, "on Click: prev_record");
                mPriorityBridge.formCommand(PriorityBridge.CommandType.PPAGE, this);
                break;
            case R.id.next_record:
                Log.d(TAG, "on Click: next_record");
                mPriorityBridge.formCommand(PriorityBridge.CommandType.NPAGE, this);
                break;
            case R.id.keyboard:
                Log.d(TAG, "on Click: keyboard");
                // The new state is the opposite of the button's current one; because
                // toggleKeyboard posts the change, the button still shows the old state until that
                // post runs, and the bridge receives 1 for on or 0 for off.
                boolean keyboardSelected = !keyboardButton.isSelected();
                toggleKeyboard(keyboardSelected);
                mPriorityBridge.keyboardButtonClick(keyboardSelected ? 1 : 0, this);
                break;
            case R.id.open_dialogs_button:
                // The only click case without a debug log.
                mPriorityBridge.openNavigationDialog(this);
                break;
            case R.id.undo:
                Log.d(TAG, "on Click: undo");
                mPriorityBridge.formCommand(PriorityBridge.CommandType.UNDO, this);
                break;
            case R.id.single_multi_record_display:
                Log.d(TAG, "on Click: single_multi_record_display");
                mPriorityBridge.formCommand(PriorityBridge.CommandType.FULL_MULTI_RECORD, this);
                break;
            case R.id.new_record:
                Log.d(TAG, "on Click: new_record");
                mPriorityBridge.formCommand(PriorityBridge.CommandType.APP, this);
                break;
            case R.id.search:
                Log.d(TAG, "on Click: search");
                mPriorityBridge.formCommand(PriorityBridge.CommandType.TQUERY, this);
                break;
            case R.id.favorite:
                Log.d(TAG, "on Click: favorite");
                // Selection flips right away since onClick runs on the UI thread; 1 asks the
                // bridge to add a favorite and 0 to remove it. A later enableButtonsByEntityType
                // resets the selection from isFavorite.
                boolean favoriteSelected = !favoriteButton.isSelected();
                favoriteButton.setSelected(favoriteSelected);
                mPriorityBridge.favoritesAddRemove(favoriteSelected ? 1 : 0, this);
                break;
            case R.id.direct_activation:
                Log.d(TAG, "on Click: direct_activation");
                // The button is marked selected only when a listener exists to open the direct
                // menu; with no listener the click does nothing.
                if (priorityToolBarListener != null) {
                    priorityToolBarListener.openDirectMenu();
                    directActivationButton.setSelected(true);
                }
                break;        }
    }


    private void toggleKeyboard(boolean keyboardSelected) {
        // Posting to the button's queue defers the state change until after the current UI work
        // finishes.
        keyboardButton.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "toggleKeyboard keyboardSelected = " + keyboardSelected);
                keyboardButton.setSelected(keyboardSelected);
            }
        });
    }


    public void enableDirectActivationButton(final boolean isEnable) {
        Log.d(TAG, "enableDirectActivationButton isEnable = : " + isEnable);
        // A new main-looper Handler is built per call so callers on any thread can change the view
        // safely through the posted runnable.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                directActivationButton.setEnabled(isEnable);
            }
        });
    }

    public void disableAllButtonsExceptNavigationButton() {
        Log.d(TAG, "disableAllButtonsExceptNavigationButton");
        // Leaves go_home, activation_menu and direct_activation unchanged, and hides the row
        // counter instead of disabling it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setEnabled(false);
                searchButton.setEnabled(false);
                newRecordButton.setEnabled(false);
                singleMultiRecordDisplay.setEnabled(false);
                undoButton.setEnabled(false);
                rowsDisplayTextView.setVisibility(INVISIBLE);
                keyboardButton.setEnabled(false);
                openDialogsButton.setEnabled(false);
                prevRecordButton.setEnabled(false);
                nextRecordButton.setEnabled(false);
                // The badge depends on the shared counter, for example 2 shows the numbered icon
                // with "2" and 0 shows the plain icon with empty text.
                openDialogsButton.setImageResource(numberOfOpenedEntities > 0 ?
                        R.drawable.open_dialog_with_number_selector : R.drawable.open_dialog_selector);

                openDialogText.setText(numberOfOpenedEntities > 0 ? numberOfOpenedEntities + "" : "");
            }
        });
    }

    public void enableButtonsByEntityType(final String type) {
        Log.d(TAG, "enableButtonsByEntityType type = : " + type);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Favorite selection and the badge below are refreshed for every type, even ones
                // neither branch matches.
                favoriteButton.setSelected(isFavorite);
                // "F" enables every form button and shows the row counter; the six listed types
                // keep favorite, search, keyboard and dialogs enabled but disable record editing
                // and paging. Any other type leaves all enabled states as they were.
                if (type.equals("F")) {
                    favoriteButton.setEnabled(true);
                    searchButton.setEnabled(true);
                    newRecordButton.setEnabled(true);
                    singleMultiRecordDisplay.setEnabled(true);
                    undoButton.setEnabled(true);
                    rowsDisplayTextView.setVisibility(VISIBLE);
                    prevRecordButton.setEnabled(true);
                    nextRecordButton.setEnabled(true);
                    keyboardButton.setEnabled(true);
                    openDialogsButton.setEnabled(true);
                } else if (type.equals("W") || type.equals("D") || type.equals("P") || type.equals("R") || type.equals("O") || type.equals("H")){
                    favoriteButton.setEnabled(true);
                    searchButton.setEnabled(true);
                    newRecordButton.setEnabled(false);
                    singleMultiRecordDisplay.setEnabled(false);
                    undoButton.setEnabled(false);
                    rowsDisplayTextView.setVisibility(INVISIBLE);
                    prevRecordButton.setEnabled(false);
                    nextRecordButton.setEnabled(false);
                    keyboardButton.setEnabled(true);
                    openDialogsButton.setEnabled(true);
                }
                openDialogsButton.setImageResource(numberOfOpenedEntities > 0 ?
                        R.drawable.open_dialog_with_number_selector : R.drawable.open_dialog_selector);

                openDialogText.setText(numberOfOpenedEntities > 0 ? numberOfOpenedEntities + "" : "");

            }
        });
    }

    @Override
    public void onResultReceived(PriorityBridge.PriorityBridgeMethodType priorityBridgeMethodType, String result) {
        Log.d(TAG, "on onResultReceived: PriorityBridgeMethodType: " + priorityBridgeMethodType.toString() + ", result: " + result);
        // Only a default case exists, so each bridge result is logged and otherwise ignored.
        switch (priorityBridgeMethodType){
            default:
                break;
        }
    }


    private void displayRows(final int currentRow, final int totalRows) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Counts are joined with " / " as plain text, with no bounds checks; current may
                // exceed total if the callback reports it that way.
                rowsDisplayTextView.setText(currentRow + " / " + totalRows);
            }
        });
    }

    public void setPriorityToolBarListener(PriorityToolBarListener priorityToolBarListener) {
        this.priorityToolBarListener = priorityToolBarListener;
    }

    /**
     * Implemented by the host: openMenu is called for the activation menu button and
     * openDirectMenu for direct activation.
     */
    public interface PriorityToolBarListener{
        void openMenu();
        void openDirectMenu();
        void forceToggleKeyboard(boolean forceKeyboard);
    }

}

/*
 * A drawer layout holding two menus, a main menu and a direct menu, that also acts as a script
 * listener. Both fragments are looked up lazily by id in the hosting Activity's fragment manager
 * and cached in their own fields. Menu-change callbacks go to the main-menu fragment only, on the
 * UI thread, and every other callback is just logged. openMenu and openDirectMenu pick opposite
 * edges depending on whether the configured language is Hebrew, and back presses are offered to
 * the main menu first and then to the direct menu.
 */
package com.peldalix.priority.ui.widgets;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import com.peldalix.priority.R;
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
import com.peldalix.priority.ui.screens.DirectMenuFragment;
import com.peldalix.priority.ui.screens.MainMenuFragment;

/**
 * Must be inflated inside an Activity, because each fragment lookup and onMenuChanged cast
 * getContext() to Activity and would throw ClassCastException otherwise.
 */
public class PriorityDrawer extends DrawerLayout implements PriorityScriptImpl.PriorityScriptListener {
    private static final String TAG = PriorityDrawer.class.getSimpleName();
    /**
     * Each cache stays null until its own lookup succeeds, so a fragment that is not yet attached
     * is searched for again on every call.
     */
    MainMenuFragment mMainMenuFragment;
    DirectMenuFragment mDirectMenuFragment;

    public PriorityDrawer(Context context) {
        super(context);
        init(context);
    }

    public PriorityDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriorityDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * Returns the fragment under R.id.main_menu_fragment, or null if the Activity has none.
     * onMenuChanged and onBackPressed cast and call the result without a null check, so the
     * fragment must be attached before either runs.
     */
    public Fragment getMenuFragment() {
        if (mMainMenuFragment == null) {
            mMainMenuFragment = (MainMenuFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.main_menu_fragment);
        }
        return mMainMenuFragment;
    }

    /**
     * Same lazy lookup for R.id.direct_menu_fragment. Only onBackPressed reads it, because
     * menu-change callbacks are never forwarded to the direct menu in this class.
     */
    public Fragment getDirectMenuFragment() {
        if (mDirectMenuFragment == null) {
            mDirectMenuFragment = (DirectMenuFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.direct_menu_fragment);
        }
        return mDirectMenuFragment;
    }

    /**
     * runOnUiThread executes immediately on the main thread and posts otherwise, so the main-menu
     * fragment always touches its views on the UI thread. The direct-menu fragment does not
     * receive this update.
     */
    @Override
    public void onMenuChanged(final MenuChangedCallbackObject menuChangedCallbackObject) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onMenuChanged");
                ((MainMenuFragment) getMenuFragment()).onMenuChanged(menuChangedCallbackObject);
            }
        });
    }

    public void openMenu() {
        Log.i(TAG, "openMenu");
        // "iw" is the code Java's Locale uses for Hebrew. The check reads the configuration
        // locale, not the view's layout direction. For Hebrew the main menu opens from END, and
        // for any other language from START. For example, an English device opens it from START.
        if (getContext().getResources().getConfiguration().locale.getLanguage().equals("iw")) {
            openDrawer(Gravity.END);
        } else {
            openDrawer(Gravity.START);
        }
    }

    public void openDirectMenu() {
        Log.i(TAG, "openDirectMenu");
        // Mirror of openMenu, so the two menus always sit on opposite edges. The direct menu takes
        // START for Hebrew and END for every other language, and both drawer children need those
        // gravities declared or openDrawer throws.
        if (getContext().getResources().getConfiguration().locale.getLanguage().equals("iw")) {
            openDrawer(Gravity.START);
        } else {
            openDrawer(Gravity.END);
        }
    }

    /**
     * This and the remaining listener callbacks only log one or two fields of their payload and
     * change no drawer or fragment state.
     */
    @Override
    public void PreLoginInitCallback(PreLoginInitCallbackObject preLoginInitCallbackObject) {
        Log.i(TAG, "PreLoginInitCallback - getEnterLabel = " + preLoginInitCallbackObject.getEnterLabel());
    }

    @Override
    public void LoginStatusCallback(LoginActionStatusCallbackObject loginActionStatusCallbackObject) {
        Log.i(TAG, "LoginStatusCallback - getAction = " + loginActionStatusCallbackObject.getAction());
    }

    @Override
    public void onActiveChangeCallback(ActiveChangeCallbackObject activeChangeCallbackObject) {
        Log.i(TAG, "onActiveChangeCallback - getActivationState = " + activeChangeCallbackObject.getActivationState());
    }

    @Override
    public void onLangUserChangeCallback(LangUserChangeCallbackObject langCallbackObject) {
        Log.i(TAG, "onLangUserChangeCallback - getEnterLabel = " + langCallbackObject.getLanguageId());
    }

    @Override
    public void onHideKeyboardCallback() {
        Log.i("Priority Drawer", "onHideKeyboardCallback");
    }

    @Override
    public void onShowKeyboardCallback(ShowKeyboardTypeObject showKeyboardTypeObject) {
        Log.i("Priority Drawer", "onShowKeyboardCallback");
    }

    @Override
    public void onEditTextMobileCallback(EditTextMobileObject editTextMobileObject) {
        Log.i("Priority Drawer", "onEditTextMobileCallback");
    }

    @Override
    public void onHomePageDisplayCallback(HomePageDisplayObject homePageDisplayObject) {
        Log.i("Priority Drawer", "onHomePageDisplayCallback");
    }

    @Override
    public void onOpenEntChangeCallback(OpenEntChangeCallbackObject openEntChangeCallbackObject) {
        Log.i(TAG, "onOpenEntChangeCallback - NumberOfOpenedEntities = " + openEntChangeCallbackObject.getNumberOfOpenedEntities());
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
    }

    @Override
    public void onFormRowChangedCallbackObject(FormRowChangedCallbackObject formRowChangedCallbackObject) {
        Log.i(TAG, "onFormRowChangedCallbackObject - Current / Total = " + formRowChangedCallbackObject.getCurrentRow() + " / " + formRowChangedCallbackObject.getTotalRows());
    }

    /**
     * The || short-circuits, so the direct-menu fragment is asked only when the main menu returns
     * false. A single back press is therefore consumed by at most one menu, and the result is true
     * if either one handled it. Both fragments must be attached when they are reached, since a
     * null lookup would throw here.
     */
    public boolean onBackPressed() {
        return ((MainMenuFragment) getMenuFragment()).onBackPressed() || ((DirectMenuFragment) getDirectMenuFragment()).onBackPressed();
    }
}

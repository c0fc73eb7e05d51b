/*
 * A drawer layout that also listens for script events, passing only menu changes on to the
 * direct-menu fragment and logging every other callback. The fragment is looked up lazily in the
 * hosting Activity's fragment manager and cached, then reused by onMenuChanged and onBackPressed.
 * Menu updates are moved onto the UI thread before they reach the fragment, while openDirectMenu
 * slides the drawer in from the end edge. The host must be an Activity, since every fragment
 * lookup casts the context to one.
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

public class PriorityDirectDrawer extends DrawerLayout implements PriorityScriptImpl.PriorityScriptListener {
    private static final String TAG = PriorityDirectDrawer.class.getSimpleName();
    /**
     * Cached result of the fragment lookup. It stays null until a fragment with
     * R.id.direct_menu_fragment is attached, so until then the lookup is repeated on each call.
     */
    DirectMenuFragment mDirectMenuFragment;

    public PriorityDirectDrawer(Context context) {
        super(context);
        init(context);
    }

    public PriorityDirectDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PriorityDirectDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * The lookup runs on first use instead of at construction, when the Activity's layout may not
     * have attached the fragment yet. It returns null if no such fragment exists, and then the
     * calls in onMenuChanged and onBackPressed throw NullPointerException.
     */
    public Fragment getMenuFragment() {
        if (mDirectMenuFragment == null) {
            mDirectMenuFragment = (DirectMenuFragment) ((Activity) getContext()).getFragmentManager().findFragmentById(R.id.direct_menu_fragment);
        }
        return mDirectMenuFragment;
    }

    /**
     * runOnUiThread runs the Runnable at once when already on the main thread and posts it
     * otherwise, so the fragment updates its views on the UI thread whatever thread delivers this
     * callback. The parameter is final so the anonymous Runnable can capture it.
     */
    @Override
    public void onMenuChanged(final MenuChangedCallbackObject menuChangedCallbackObject) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onMenuChanged");
                ((DirectMenuFragment) getMenuFragment()).onMenuChanged(menuChangedCallbackObject);
            }
        });
    }

    /**
     * Gravity.END is resolved against the layout direction. The drawer child must be declared with
     * a matching layout_gravity, or DrawerLayout throws when asked to open it.
     */
    public void openDirectMenu() {
        Log.i(TAG, "openDirectMenu");
        openDrawer(Gravity.END);
    }

    /**
     * This and the following listener callbacks only write a log line with one field of their
     * payload, and they leave the drawer and fragment unchanged.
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
        Log.i(TAG, "onHideKeyboardCallback");
    }

    @Override
    public void onShowKeyboardCallback(ShowKeyboardTypeObject showKeyboardTypeObject) {
        Log.i(TAG, "onShowKeyboardCallback");
    }

    @Override
    public void onEditTextMobileCallback(EditTextMobileObject editTextMobileObject) {
        Log.i(TAG, "onEditTextMobileCallback");
    }

    @Override
    public void onHomePageDisplayCallback(HomePageDisplayObject homePageDisplayObject) {
        Log.i(TAG, "onHomePageDisplayCallback");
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
     * Returns the fragment's answer, where true means the press was handled there. The fragment
     * must be attached, since a null lookup result would throw here.
     */
    public boolean onBackPressed() {
        return ((DirectMenuFragment) getMenuFragment()).onBackPressed();
    }
}

package com.peldalix.priority.network;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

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
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Bridge object exposed to page script. Each annotated method takes a JSON string and deserializes
 * it with Gson. The resulting object goes to every registered listener, in registration order.
 */
public class PriorityScriptImpl implements PriorityScript {

    /**
     * Receivers for bridge events. WebView runs the annotated methods on its own background
     * thread, not the UI thread. Implementations that touch views must post that work to the main
     * thread.
     */
    public static interface PriorityScriptListener{
        /**
         * Called when the menu data changes.
         */
        public void onMenuChanged(MenuChangedCallbackObject menuScriptData);

        public void onActiveChangeCallback(ActiveChangeCallbackObject activeChangeCallbackObject);

        public void onEntTitleChangedCallback(EntTitleChangedCallbackObject entTitleChangedCallbackObject);

        public void onInitAfterLoginCallback(InitAfterLoginCallbackObject initAfterLoginCallbackObject);

        public void LoginStatusCallback(LoginActionStatusCallbackObject loginActionStatusCallbackObject);

        public void onFormRowChangedCallbackObject(FormRowChangedCallbackObject formRowChangedCallbackObject);

        public void onOpenURLCallback(OpenUrlCallbackObject openUrlCallbackObject);

        public void onOpenEntChangeCallback(OpenEntChangeCallbackObject openEntChangeCallbackObject);

        public void onEditTextMobileCallback(EditTextMobileObject editTextMobileObject);

        public void onShowKeyboardCallback(ShowKeyboardTypeObject showKeyboardTypeObject);

        public void onHideKeyboardCallback();

        public void onHomePageDisplayCallback(HomePageDisplayObject homePageDisplayObject);

        /**
         * Called from both LangCallback and LangUserChangeCallback with the same object type.
         */
        public void onLangUserChangeCallback(LangUserChangeCallbackObject langCallbackObject);

        void PreLoginInitCallback(PreLoginInitCallbackObject preLoginInitCallbackObject);
    }

    /**
     * There is no duplicate check, so a listener added twice gets every event twice. Each callback
     * iterates this list directly. A listener that adds another from inside a callback triggers
     * ConcurrentModificationException.
     */
    public ArrayList<PriorityScriptListener> mListeners = new ArrayList<PriorityScriptListener>();

    private static final String TAG = PriorityScriptImpl.class.getSimpleName();
    WebView mWebView;


    public PriorityScriptImpl(WebView webView){
        this.mWebView = webView;
    }

    @Override
    @JavascriptInterface
    public void MenuChangeCallback(String menuScriptDataXML){
        Log.i(TAG, "menu data: " + menuScriptDataXML);
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, so the parse call below needs a non-empty
        // JSON payload.
        MenuChangedCallbackObject menuChangedCallbackObject = gson.fromJson(menuScriptDataXML, MenuChangedCallbackObject.class);
        // Parsing runs before dispatch so its result is in place before any listener reads the
        // object.
        menuChangedCallbackObject.parseMenuXmlData();
        // All listeners share one instance, so a change one listener makes is visible to the
        // listeners after it.
        for (PriorityScriptListener listener : mListeners){
            listener.onMenuChanged(menuChangedCallbackObject);
        }
    }

    @Override
    @JavascriptInterface
    public void ActiveChangeCallback(String activeChangeCallbackObject){
        Log.i(TAG, "ActiveChangeCallback " + activeChangeCallbackObject);
        Gson gson = new Gson();
        // Unlike the menu, init and pre-login payloads, this one has no post-parse step. Listeners
        // receive the deserialized fields as they are.
        ActiveChangeCallbackObject mActiveChangeCallbackObject =
                gson.fromJson(activeChangeCallbackObject, ActiveChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onActiveChangeCallback(mActiveChangeCallbackObject);
        }

    }

    /**
     * Dispatches to the same listener method as LangUserChangeCallback. Both payloads deserialize
     * to LangUserChangeCallbackObject.
     */
    @Override
    @JavascriptInterface
    public void LangCallback(String langCallbackObject){
        Log.i(TAG, "LangCallback " + langCallbackObject);
        Gson gson = new Gson();
        LangUserChangeCallbackObject mLangCallbackObject =
                gson.fromJson(langCallbackObject, LangUserChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onLangUserChangeCallback(mLangCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void EntTitleChangedCallback(String entTitleChangedCallbackObject){
        Log.i(TAG, "EntTitleChangedCallback " + entTitleChangedCallbackObject);
        Gson gson = new Gson();
        EntTitleChangedCallbackObject mEntTitleChangedCallbackObject =
                gson.fromJson(entTitleChangedCallbackObject, EntTitleChangedCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onEntTitleChangedCallback(mEntTitleChangedCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void FormRowChangedCallback(String formRowChangedCallbackObject){
        Log.i(TAG, "FormRowChangedCallback " + formRowChangedCallbackObject);
        Gson gson = new Gson();
        FormRowChangedCallbackObject mFormRowChangedCallbackObject =
                gson.fromJson(formRowChangedCallbackObject, FormRowChangedCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onFormRowChangedCallbackObject(mFormRowChangedCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void LoginStatusCallback(String loginStatusCallbackObject){
        Log.i(TAG, "LoginStatusCallback " + loginStatusCallbackObject);
        Gson gson = new Gson();
        LoginActionStatusCallbackObject mLoginActionStatusCallbackObject =
                gson.fromJson(loginStatusCallbackObject, LoginActionStatusCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.LoginStatusCallback(mLoginActionStatusCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void InitCallback(String initAfterLoginCallbackObject){
        Log.i(TAG, "InitCallback " + initAfterLoginCallbackObject);
        Gson gson = new Gson();
        InitAfterLoginCallbackObject mInitAfterLoginCallbackObject =
                gson.fromJson(initAfterLoginCallbackObject, InitAfterLoginCallbackObject.class);
        // parseParams must run before dispatch, because only it fills the user name, flags and
        // message titles. Without it, listeners would read nulls and false.
        mInitAfterLoginCallbackObject.parseParams();
        for (PriorityScriptListener listener : mListeners){
            listener.onInitAfterLoginCallback(mInitAfterLoginCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void OpenURLCallback(String openUrlCallbackObject){
        Log.i(TAG, "OpenURLCallback " + openUrlCallbackObject);
        Gson gson = new Gson();
        OpenUrlCallbackObject mOpenUrlCallbackObject =
                gson.fromJson(openUrlCallbackObject, OpenUrlCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onOpenURLCallback(mOpenUrlCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void OpenEntChangeCallback(String openEntChangeCallbackObject){
        Log.i(TAG, "OpenEntChangeCallback " + openEntChangeCallbackObject);
        Gson gson = new Gson();
        OpenEntChangeCallbackObject mOpenEntChangeCallbackObject =
                gson.fromJson(openEntChangeCallbackObject, OpenEntChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onOpenEntChangeCallback(mOpenEntChangeCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void EditTextMobileCallback(String editTextMobileCallbackObject){
        Log.i(TAG, "EditTextMobileCallback " + editTextMobileCallbackObject);
        Gson gson = new Gson();
        EditTextMobileObject mEditTextMobileCallbackObject =
                gson.fromJson(editTextMobileCallbackObject, EditTextMobileObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onEditTextMobileCallback(mEditTextMobileCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void HomePageDisplayCallback(String homePageDisplayCallbackObject){
        Log.i(TAG, "HomePageDisplayCallback " + homePageDisplayCallbackObject);
        Gson gson = new Gson();
        HomePageDisplayObject mHomePageDisplayCallbackObject =
                gson.fromJson(homePageDisplayCallbackObject, HomePageDisplayObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onHomePageDisplayCallback(mHomePageDisplayCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void ShowKeyboardCallback(String showKeyboardCallbackObject){
        Log.i(TAG, "ShowKeyboardCallback " + showKeyboardCallbackObject);
        Gson gson = new Gson();
        ShowKeyboardTypeObject mShowKeyboardTypeObject =
                gson.fromJson(showKeyboardCallbackObject, ShowKeyboardTypeObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onShowKeyboardCallback(mShowKeyboardTypeObject);
        }

    }

    /**
     * Script calls this with no arguments, so there is nothing to deserialize.
     */
    @Override
    @JavascriptInterface
    public void HideKeyboardCallback(){
        Log.i(TAG, "HideKeyboardCallback ");
        for (PriorityScriptListener listener : mListeners){
            listener.onHideKeyboardCallback();
        }

    }

    @Override
    @JavascriptInterface
    public void LangUserChangeCallback(String langUserChangeCallbackObject){
        Log.i(TAG, "LangUserChangeCallback: " + langUserChangeCallbackObject);
        Gson gson = new Gson();
        LangUserChangeCallbackObject mLangCallbackObject =
                gson.fromJson(langUserChangeCallbackObject, LangUserChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onLangUserChangeCallback(mLangCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void PreLoginInitCallback(String preLoginInitCallbackObject){
        Log.i(TAG, "PreLoginInitCallback: " + preLoginInitCallbackObject);
        Gson gson = new Gson();
        PreLoginInitCallbackObject mPreLoginInitCallbackObject =
                gson.fromJson(preLoginInitCallbackObject, PreLoginInitCallbackObject.class);
        // Same order as InitCallback: derived fields are filled before any listener sees the
        // object.
        mPreLoginInitCallbackObject.parseParams();
        for (PriorityScriptListener listener : mListeners){
            listener.PreLoginInitCallback(mPreLoginInitCallbackObject);
        }

    }

    /**
     * Adds without checking for duplicates; see mListeners.
     */
    @Override
    public void addListener(PriorityScriptListener l) {
        mListeners.add(l);
    }

}

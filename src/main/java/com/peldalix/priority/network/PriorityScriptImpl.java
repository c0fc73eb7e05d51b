/*
 * Bridges JavaScript running in a WebView to native listeners. Each bridge method receives a JSON
 * string from the page, logs it, and turns it into a typed payload object with Gson. It then
 * passes that object to every registered PriorityScriptListener, in the order the listeners were
 * added. The menu and the two init payloads get one more parsing step before dispatch, so
 * listeners receive them already processed. Listeners live in a shared list filled through
 * addListener, and a callback that arrives before any listener is added is parsed and then
 * dropped.
 */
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

public class PriorityScriptImpl implements PriorityScript {

    /**
     * Receiver side of the bridge, with one method per JavaScript callback, each taking the
     * payload already parsed from JSON. Implementations run on whatever thread called the bridge
     * method. For Android JavaScript interfaces that is a WebView background thread, not the main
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

        /**
         * The only listener call with no payload, matching HideKeyboardCallback, which takes no
         * arguments from JavaScript.
         */
        public void onHideKeyboardCallback();

        public void onHomePageDisplayCallback(HomePageDisplayObject homePageDisplayObject);

        /**
         * Reached from both LangCallback and LangUserChangeCallback, so an implementation cannot
         * tell which of the two fired.
         */
        public void onLangUserChangeCallback(LangUserChangeCallbackObject langCallbackObject);

        void PreLoginInitCallback(PreLoginInitCallbackObject preLoginInitCallbackObject);
    }

    /**
     * Listeners in the order addListener added them. Duplicates are kept, so a listener added
     * twice is called twice per callback. The list is public, so any code holding this object
     * shares it.
     */
    public ArrayList<PriorityScriptListener> mListeners = new ArrayList<PriorityScriptListener>();

    private static final String TAG = PriorityScriptImpl.class.getSimpleName();
    WebView mWebView;


    public PriorityScriptImpl(WebView webView){
        this.mWebView = webView;
    }

    /**
     * JavaScript calls these bridge methods by their exact Java names, so renaming one changes
     * what the page must call. Here parseMenuXmlData runs before dispatch, so listeners get the
     * processed menu rather than only the raw payload.
     */
    @Override
    @JavascriptInterface
    public void MenuChangeCallback(String dataFromJS){
        Log.i(TAG, "menu data: " + dataFromJS);
        Gson gson = new Gson();
        MenuChangedCallbackObject menuChangedCallbackObject = gson.fromJson(dataFromJS, MenuChangedCallbackObject.class);
        menuChangedCallbackObject.parseMenuXmlData();
        // If a listener throws, the loop stops and later listeners miss this event; the same holds
        // for every dispatch loop below.
        for (PriorityScriptListener listener : mListeners){
            listener.onMenuChanged(menuChangedCallbackObject);
        }
    }

    @Override
    @JavascriptInterface
    public void ActiveChangeCallback(String dataFromJS){
        Log.i(TAG, "ActiveChangeCallback " + dataFromJS);
        // fromJson returns null for null or empty input, and every listener then receives null.
        // Malformed JSON throws JsonSyntaxException, and no listener is called.
        Gson gson = new Gson();
        ActiveChangeCallbackObject activeChangeCallbackObject =
                gson.fromJson(dataFromJS, ActiveChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onActiveChangeCallback(activeChangeCallbackObject);
        }

    }

    /**
     * Uses the same payload type and listener method as LangUserChangeCallback below, so listeners
     * see both JavaScript entry points the same way.
     */
    @Override
    @JavascriptInterface
    public void LangCallback(String dataFromJS){
        Log.i(TAG, "LangCallback " + dataFromJS);
        Gson gson = new Gson();
        LangUserChangeCallbackObject langUserChangeCallbackObject =
                gson.fromJson(dataFromJS, LangUserChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onLangUserChangeCallback(langUserChangeCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void EntTitleChangedCallback(String dataFromJS){
        Log.i(TAG, "EntTitleChangedCallback " + dataFromJS);
        Gson gson = new Gson();
        EntTitleChangedCallbackObject entTitleChangedCallbackObject =
                gson.fromJson(dataFromJS, EntTitleChangedCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onEntTitleChangedCallback(entTitleChangedCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void FormRowChangedCallback(String dataFromJS){
        Log.i(TAG, "FormRowChangedCallback " + dataFromJS);
        Gson gson = new Gson();
        FormRowChangedCallbackObject formRowChangedCallbackObject =
                gson.fromJson(dataFromJS, FormRowChangedCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onFormRowChangedCallbackObject(formRowChangedCallbackObject);
        }

    }

    /**
     * Dispatches to the listener method that shares this bridge method's name, which has no "on"
     * prefix unlike most others.
     */
    @Override
    @JavascriptInterface
    public void LoginStatusCallback(String dataFromJS){
        Log.i(TAG, "LoginStatusCallback " + dataFromJS);
        Gson gson = new Gson();
        LoginActionStatusCallbackObject loginActionStatusCallbackObject =
                gson.fromJson(dataFromJS, LoginActionStatusCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.LoginStatusCallback(loginActionStatusCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void InitCallback(String dataFromJS){
        Log.i(TAG, "InitCallback " + dataFromJS);
        Gson gson = new Gson();
        InitAfterLoginCallbackObject initAfterLoginCallbackObject =
                gson.fromJson(dataFromJS, InitAfterLoginCallbackObject.class);
        // Must run before dispatch, because the payload's getters return null or false until
        // parseParams copies values out of the params map.
        initAfterLoginCallbackObject.parseParams();
        for (PriorityScriptListener listener : mListeners){
            listener.onInitAfterLoginCallback(initAfterLoginCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void OpenURLCallback(String dataFromJS){
        Log.i(TAG, "OpenURLCallback " + dataFromJS);
        Gson gson = new Gson();
        OpenUrlCallbackObject openUrlCallbackObject =
                gson.fromJson(dataFromJS, OpenUrlCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onOpenURLCallback(openUrlCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void OpenEntChangeCallback(String dataFromJS){
        Log.i(TAG, "OpenEntChangeCallback " + dataFromJS);
        Gson gson = new Gson();
        OpenEntChangeCallbackObject openEntChangeCallbackObject =
                gson.fromJson(dataFromJS, OpenEntChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onOpenEntChangeCallback(openEntChangeCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void EditTextMobileCallback(String dataFromJS){
        Log.i(TAG, "EditTextMobileCallback " + dataFromJS);
        Gson gson = new Gson();
        EditTextMobileObject editTextMobileObject =
                gson.fromJson(dataFromJS, EditTextMobileObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onEditTextMobileCallback(editTextMobileObject);
        }

    }

    @Override
    @JavascriptInterface
    public void HomePageDisplayCallback(String dataFromJS){
        Log.i(TAG, "HomePageDisplayCallback " + dataFromJS);
        Gson gson = new Gson();
        HomePageDisplayObject homePageDisplayObject =
                gson.fromJson(dataFromJS, HomePageDisplayObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onHomePageDisplayCallback(homePageDisplayObject);
        }

    }

    @Override
    @JavascriptInterface
    public void ShowKeyboardCallback(String dataFromJS){
        Log.i(TAG, "ShowKeyboardCallback " + dataFromJS);
        Gson gson = new Gson();
        ShowKeyboardTypeObject showKeyboardTypeObject =
                gson.fromJson(dataFromJS, ShowKeyboardTypeObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onShowKeyboardCallback(showKeyboardTypeObject);
        }

    }

    /**
     * Takes no data from JavaScript, so there is nothing to parse; listeners only learn that the
     * keyboard should hide.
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
    public void LangUserChangeCallback(String dataFromJS){
        Log.i(TAG, "LangUserChangeCallback: " + dataFromJS);
        Gson gson = new Gson();
        LangUserChangeCallbackObject langUserChangeCallbackObject =
                gson.fromJson(dataFromJS, LangUserChangeCallbackObject.class);
        for (PriorityScriptListener listener : mListeners){
            listener.onLangUserChangeCallback(langUserChangeCallbackObject);
        }

    }

    @Override
    @JavascriptInterface
    public void PreLoginInitCallback(String dataFromJS){
        Log.i(TAG, "PreLoginInitCallback: " + dataFromJS);
        Gson gson = new Gson();
        PreLoginInitCallbackObject preLoginInitCallbackObject =
                gson.fromJson(dataFromJS, PreLoginInitCallbackObject.class);
        // Called before dispatch, as in InitCallback, so listeners get the object after this step.
        preLoginInitCallbackObject.parseParams();
        for (PriorityScriptListener listener : mListeners){
            listener.PreLoginInitCallback(preLoginInitCallbackObject);
        }

    }

    /**
     * Appends without checking for duplicates; a listener receives only callbacks that arrive
     * after it is added.
     */
    @Override
    public void addListener(PriorityScriptListener l) {
        mListeners.add(l);
    }

}

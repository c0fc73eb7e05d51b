/*
 * Declares the native methods the page's JavaScript calls back into: each method marked
 * @JavascriptInterface becomes callable from script once an implementation is registered with
 * addJavascriptInterface, and the WebView runs it on a background thread. addListener has no
 * annotation, so script cannot reach it.
 */
package com.peldalix.priority.network;

import android.webkit.JavascriptInterface;

public interface PriorityScript {

    void addListener(PriorityScriptImpl.PriorityScriptListener listener);

   @JavascriptInterface
    void PreLoginInitCallback(String dataFromJS);

    @JavascriptInterface
    void InitCallback(String dataFromJS);

    @JavascriptInterface
    void ActiveChangeCallback(String dataFromJS);

    @JavascriptInterface
    void EntTitleChangedCallback(String dataFromJS);

    @JavascriptInterface
    void EditTextMobileCallback(String dataFromJS);
    @JavascriptInterface
    void FormRowChangedCallback(String dataFromJS);

    /**
     * The only callback that takes no data from the script.
     */
    @JavascriptInterface
    void HideKeyboardCallback();

    @JavascriptInterface
    void MenuChangeCallback(String dataFromJS);

    @JavascriptInterface
    void HomePageDisplayCallback(String dataFromJS);
    @JavascriptInterface
    void OpenEntChangeCallback(String dataFromJS);

    @JavascriptInterface
    void LoginStatusCallback(String dataFromJS);

    @JavascriptInterface
    void LangUserChangeCallback(String dataFromJS);

    @JavascriptInterface
    void ShowKeyboardCallback(String dataFromJS);
    @JavascriptInterface
    void LangCallback(String dataFromJS);

    @JavascriptInterface
    void OpenURLCallback(String dataFromJS);

}

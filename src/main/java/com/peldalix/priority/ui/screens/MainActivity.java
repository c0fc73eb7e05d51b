/*
 * Hosts a single WebView-based client screen and routes everything the page reports through
 * JavaScript into native Android UI, with user actions going back through PriorityBridge. On
 * creation it applies the stored language, builds the toolbar and drawers, and registers them and
 * the activity itself as listeners on a PriorityScriptImpl exposed to the page as "Android". The
 * stored server path decides whether the first fragment asks for a server path or for login, and
 * each finished step swaps in the next fragment. Keyboard show and hide requests from the page,
 * the toolbar and touches all end in toggleKeyboard, which shares timing and tap state with the
 * touch listener. Language changes and a too-old server version end the process, some of them
 * after scheduling a restart with AlarmManager.
 */
package com.peldalix.priority.ui.screens;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peldalix.priority.PriorityPreference;
import com.peldalix.priority.R;
import com.peldalix.priority.Utils;
import com.peldalix.priority.network.PriorityBridge;
import com.peldalix.priority.network.PriorityScript;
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
import com.peldalix.priority.ui.ui.screens.login.LoginFragment;
import com.peldalix.priority.ui.ui.screens.serverPath.ServerPathFragment;
import com.peldalix.priority.ui.widgets.PriorityDrawer;
import com.peldalix.priority.ui.widgets.PriorityToolbar;
import com.peldalix.priority.ui.widgets.PriorityWebView;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the listener interfaces of the script layer, both menu fragments, the server-path and
 * login fragments and the bridge, so every callback lands here and is dispatched to the matching
 * view or fragment.
 */
public class MainActivity extends ActionBarActivity implements PriorityScriptImpl.PriorityScriptListener,
        MainMenuFragment.MainMenuFragmentListener, DirectMenuFragment.DirectMenuFragmentListener,
        ServerPathFragment.ServerPathFragmentListener, LoginFragment.LoginFragmentListener,
        PriorityBridge.PriorityBridgeResultListener {
    //UI
    PriorityWebView mWebView;
    /**
     * Both drawer fields are filled from the same R.id.drawer_layout lookup, so they refer to one
     * view object.
     */
    PriorityDrawer mPriorityDrawer;
    PriorityDrawer mPriorityDirectDrawer;
    /**
     * Static, so the reference is shared by every instance of this activity; it is null whenever
     * the login screen is not showing, and callbacks check for that before forwarding.
     */
    private static LoginFragment loginFragment;
    private ServerPathFragment serverPathFragment;
    private MainMenuFragment mainMenuFragment;
    private DirectMenuFragment directMenuFragment;
    private PriorityToolbar toolbar;

    /**
     * Loaded once in onCreate and read by callbacks afterwards.
     */
    private static PriorityPreference priorityPreference;
    /**
     * Messages received in PreLoginInitCallback and shown later as toasts when the user's language
     * changes; empty until then.
     */
    private static String languageChangedRestart = "";
    private static String languageChangeRelogin = "";
    /**
     * Button labels passed to EditTextMobileActivity; they stay empty until
     * onInitAfterLoginCallback supplies them.
     */
    private String editTextMobileActivityUpdateLabel = "";
    private String editTextMobileActivityCancelLabel = "";
    /**
     * Kept from the login form so onLoginFragmentFinish can save the user name after a successful
     * login.
     */
    private String loginUserName = "";
    private String loginPassword = "";

    //layout
    private int raiseWebViewHeight = 0;
    /**
     * Empty means Back exits at once; once onInitAfterLoginCallback fills it, Back on the home
     * page asks for confirmation first.
     */
    private String exitNotificationText = "";
    /**
     * Starts at creation time, so toggleKeyboard will not hide the keyboard within the first
     * second after the activity is built.
     */
    private long timeOfKeyboardHiding = Calendar.getInstance().getTimeInMillis();
    /**
     * Starts true, which makes toggleKeyboard ignore the first hide request and only clear this
     * flag.
     */
    private boolean firstTimeWebViewOnTouchWasCalledOnThisTap = true, isHomePageDisplayed;
    /**
     * Hit-test type of the most recent touch; toggleKeyboard hides the keyboard only when it is
     * UNKNOWN_TYPE.
     */
    private int typeOfPressedElement = WebView.HitTestResult.UNKNOWN_TYPE;
    /**
     * Set by onReceivedError and cleared in onServerUrlInserted, so only a load with no error
     * since the last entered URL gets saved as the server path.
     */
    private boolean serverUrlLoadFailed;

    //logic
    private static final String TAG = "MainActivity";
    /**
     * Static, so the bridge created here can be reached from other classes through MainActivity.
     */
    public static PriorityBridge mPriorityBridge;
    PriorityScript mPriorityScript;
    private ProgressDialog progressDialog;
    /**
     * Request code that onActivityResult matches to the text-editing activity.
     */
    private static final int REQUEST_CODE_NEW_TEXT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language is applied before setContentView so the layout inflates under the
        // chosen locale and layout direction.
        super.onCreate(savedInstanceState);

        //get user preference data
        priorityPreference = PriorityPreference.getInstance(getApplicationContext());
        //force layout direction and locale by language
        forceRTLIfSupported(priorityPreference.getLanguage());

        Log.i(TAG, "Loading with Language = " + priorityPreference.getLanguage());

        setContentView(R.layout.activity_main);
        mWebView = (PriorityWebView) findViewById(R.id.main_web_view);

        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The script object is created with the WebView and becomes the target of every page
        // callback once it is exposed to JavaScript below.
        mPriorityScript = new PriorityScriptImpl(mWebView);
        mPriorityBridge = PriorityBridge.getInstance(this, mWebView);

        //toolbar
        toolbar = (PriorityToolbar) findViewById(R.id.toolbar);
        // The toolbar and drawer listen to the same script object as the activity, so one page
        // event can update several of them.
        toolbar.setPriorityToolBarListener(new PriorityToolBarListener());
        mPriorityScript.addListener(toolbar);

        mPriorityDrawer = (PriorityDrawer) findViewById(R.id.drawer_layout);
        mPriorityScript.addListener(mPriorityDrawer);

        mPriorityDirectDrawer = (PriorityDrawer) findViewById(R.id.drawer_layout);
        mPriorityScript.addListener(mPriorityDirectDrawer);

        // Menu fragments are taken from the drawer, which owns them; mainMenuFragment is used
        // later for titles and menu resets.
        mainMenuFragment = (MainMenuFragment) mPriorityDrawer.getMenuFragment();
        directMenuFragment = (DirectMenuFragment) mPriorityDirectDrawer.getDirectMenuFragment();

        // A non-empty stored path skips the server-path step: the bridge gets the path and the
        // login form is shown straight away.
        String serverPath = priorityPreference.getServerPath();

        if (serverPath.length() > 0) {
            //user did insert [server path] and app is ready to login
            mPriorityBridge.sendServerPath(serverPath, this);
            showLoginFragment();
        } else {
            showServerPathFragment();
        }

        //start listening to WebView calls
        mPriorityScript.addListener(this);

        //set web client
        setWebClient(priorityPreference);

        // JavaScript must be on for the page to call the "Android" interface; the page calls
        // mPriorityScript through that name.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(mPriorityScript, "Android");

        //Remote Debugging
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is enabled only for debuggable builds on KitKat or later,
            // where the API exists.
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        //manager for keyboard open & close
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records what kind of element was touched; returning false below lets the WebView
                // still handle the touch normally.
                WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                if (hr == null) {
                    return false;
                }
                Log.i(TAG, "getExtra = " + hr.getExtra() + "\t\t Type=" + hr.getType());

                typeOfPressedElement = hr.getType();

                // Any touch outside an editable field schedules a hide after 300 ms on a separate
                // thread, and the hide itself is posted back to the UI thread; toggleKeyboard then
                // decides whether the hide really happens.
                if (hr.getType() != WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    toggleKeyboard(false, "");
                                }
                            });

                        }
                    });
                    t.start();
                }
                return false;
            }
        });
    }

    /**
     * The parameter shadows the static field of the same name and receives that same instance from
     * onCreate.
     */
    private void setWebClient(final PriorityPreference priorityPreference) {
        // Every chrome-client override except onConsoleMessage only delegates to the default;
        // onConsoleMessage also sends page console output to logcat.
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i(TAG, "onConsoleMessage " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Marks the current load as failed so the onPageFinished that follows does not
                // save this URL, and passes the error text to the server-path screen if it is
                // showing.
                serverUrlLoadFailed = true;
                if (serverPathFragment != null) {
                    serverPathFragment.onUrlLoadFailed(description);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A page that failed to load also reports finished: its address is not kept.
                if (serverPathFragment != null && !serverUrlLoadFailed) {
                    // The address saved is the one the WebView finished on, which can differ from
                    // what the user typed if the page redirected.
                    priorityPreference.setServerPath(url);
                    serverPathFragment.onUrlLoadSuccess();
                }

            }

        });
    }

    /*
        This method loads a file that contains a json of menu XML and simulates
        the way the website parses the menu xml:

        After the file is loaded into a json string, we use GSON in order to set java object
        in the same way we do on the website. After the json was loaded with GSON we invoke the
        parseMenuXmlData method that performs the same actions as the Website code does

        We take the listeners from the PriorityScriptImpl:
        PriorityScriptImpl.PriorityScriptListener listener is an interface that implements the on menu
        changed, so we iterate through the list and invoke the on menu changed method
     */
    private void simulateOpenMenuFromLocalFile() {
        String textfile = null;
        try {
            textfile = Utils.convertStreamToString(getResources().getAssets().open("menu_json.txt"));
            Log.i(TAG, "textfile: " + textfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        MenuChangedCallbackObject menuChangedCallbackObject= gson.fromJson(textfile, MenuChangedCallbackObject.class);
        menuChangedCallbackObject.parseMenuXmlData();

        for(PriorityScriptImpl.PriorityScriptListener listener : ((PriorityScriptImpl) mPriorityScript).mListeners) {
            listener.onMenuChanged(menuChangedCallbackObject);
        }
    }

    /**
     * Runs when the server-path step ends: removes that fragment, clears the reference so WebView
     * callbacks stop reaching it, then shows the login form.
     */
    private void removeServerPathFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.remove(serverPathFragment);
        fragmentTransaction.commitAllowingStateLoss();
        serverPathFragment = null;
        showLoginFragment();
    }

    /**
     * Each call adds a new fragment into frame_layout; commitAllowingStateLoss lets the
     * transaction commit even after the activity state was saved, at the cost of that change
     * possibly not being restored.
     */
    private void showServerPathFragment() {
        serverPathFragment = new ServerPathFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, serverPathFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Clearing the reference stops the pre-login and login-status callbacks from being forwarded
     * once login is done.
     */
    private void removeLoginFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        fragmentTransaction.remove(loginFragment);
        fragmentTransaction.commitAllowingStateLoss();
        loginFragment = null;
    }

    private void showLoginFragment() {
        loginFragment = new LoginFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_layout, loginFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onMenuChanged(final MenuChangedCallbackObject menuChangedCallbackObject) {
        Log.i(TAG, "onMenuChanged - menuChangedCallbackObject");
        // Only direct-activation menus are handled here; other menu types reach the drawer and
        // toolbar through their own listener registration.
        if (menuChangedCallbackObject.getMenuTypeEnum() == MainMenuItem.MenuType.DIRECT_ACTIVATION) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DirectMenuFragment.createMenu(menuChangedCallbackObject);
                }
            });
        }
    }

    /**
     * Stores the two language-change messages for later, records the server version in Utils,
     * rejects servers older than the fixed minimum, and forwards the data to the login form if it
     * is showing.
     */
    @Override
    public void PreLoginInitCallback(final PreLoginInitCallbackObject preLoginInitCallbackObject) {
        Log.i(TAG, "PreLoginInitCallback Language = " + preLoginInitCallbackObject.getLang());
        languageChangedRestart = preLoginInitCallbackObject.getLanguageChangedRestart();
        languageChangeRelogin = preLoginInitCallbackObject.getLanguageChangeRelogin();

        Utils.serverVersion = preLoginInitCallbackObject.getVersion();
        Log.i(TAG, "PreLoginInitCallback: " + Utils.versionCompare(Utils.serverVersion, "17.0.26"));
        // A negative versionCompare result means the server version is lower than the minimum; the
        // dialog's OK clears application data and ends the process, while the login form still
        // gets the callback below.
        if (Utils.versionCompare(Utils.serverVersion, "17.0.26") < 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(preLoginInitCallbackObject.getErrorWrongApiVersion())
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Utils.clearApplicationData(MainActivity.this);
                                    System.exit(0);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });

        }
        if (loginFragment != null) {
            Log.i(TAG, "loginFragment != null");
            loginFragment.onPreLoginInitCallback(preLoginInitCallbackObject);
        }
    }

    @Override
    public void LoginStatusCallback(LoginActionStatusCallbackObject loginActionStatusCallbackObj) {
        // The status and message are forwarded only while the login form is present; after
        // removeLoginFragment they are dropped.
        if (loginFragment != null) {
            loginFragment.OnLoginStatusCallback(loginActionStatusCallbackObj.getStatus(),
                    loginActionStatusCallbackObj.getMessage());
        }
    }

    @Override
    public void onActiveChangeCallback(ActiveChangeCallbackObject activeChangeCallbackObject) {
        int activationState = activeChangeCallbackObject.getActivationState();
        Log.i(TAG, "ActiveChangeCallback - activationState = " + activationState);
        // State 1 makes the drawer and toolbar clickable; any other value makes both not
        // clickable.
        mPriorityDrawer.setClickable(activationState == 1);
        toolbar.setClickable(activationState == 1);
    }

    @Override
    public void onLangUserChangeCallback(LangUserChangeCallbackObject langUserChangeCallbackObject) {
        Log.i(TAG, "onLangUserChangeCallback LanguageID = " + langUserChangeCallbackObject.getLanguageId());
        // Nothing happens when the reported language equals the stored one; otherwise the pairs
        // checked next take a quick restart path and every other change takes the slower
        // changeLanguage path.
        if (priorityPreference.getLanguage() != langUserChangeCallbackObject.getLanguageId()) {
            // Example: stored 1 and reported 29 match the first pair and take this branch; stored
            // 1 and reported 2 match no pair and go to the else branch.
            if (((priorityPreference.getLanguage() == 1 && langUserChangeCallbackObject.getLanguageId() == 29)
                    || (priorityPreference.getLanguage() == 29 && langUserChangeCallbackObject.getLanguageId() == 1)
                    || (priorityPreference.getLanguage() == 2 && langUserChangeCallbackObject.getLanguageId() == 3)
                    || (priorityPreference.getLanguage() == 3 && langUserChangeCallbackObject.getLanguageId() == 2))) {

                // The new language is saved before the restart so the next onCreate applies it
                // through forceRTLIfSupported.
                priorityPreference.setLanguage(langUserChangeCallbackObject.getLanguageId());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), languageChangeRelogin, Toast.LENGTH_LONG).show();
                    }
                });
                try {
                    // Blocks the calling thread for one second, which gives the posted toast time
                    // to appear before the process ends.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mainMenuFragment.resetMenus();
                Intent restartIntent = new Intent(this, MainActivity.class);
                int pendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code,
                // so only this restart remains scheduled, 100 ms ahead of exit.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentId, restartIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                System.exit(0);

            } else {

                // Saves the language, then on the UI thread shows the restart message and starts
                // changeLanguage, which restarts the app later.
                if (priorityPreference.getLanguage() != langUserChangeCallbackObject.getLanguageId()) {
                    priorityPreference.setLanguage(langUserChangeCallbackObject.getLanguageId());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), languageChangedRestart, Toast.LENGTH_LONG).show();
                            changeLanguage();
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        //close drawer if open
        if (!mPriorityDrawer.onBackPressed()) {
            Log.i(TAG, "isHomePageDisplayed = " + isHomePageDisplayed);
            if (exitNotificationText.equals("")) {
                System.exit(0);
            } else {
                // Only the home page offers to exit; on any other page Back is handed to the
                // bridge so the web app can go back itself.
                if (isHomePageDisplayed) {
                    new AlertDialog.Builder(this)
                            .setMessage(exitNotificationText)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }

                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    mPriorityBridge.sendBackPressed();
                }
            }
        }
    }

    @Override
    public void onHideKeyboardCallback() {
        Log.i(TAG, "onHideKeyboardCallback");
        toggleKeyboard(false, "");
    }

    @Override
    public void onShowKeyboardCallback(ShowKeyboardTypeObject showKeyboardTypeObject) {
        Log.i(TAG, "onShowKeyboardCallback KeyboardType = " + showKeyboardTypeObject.getKeyboardType());
        Log.i(TAG, "onShowKeyboardCallback FieldHeight = " + showKeyboardTypeObject.getFieldHeight());
        // The page sends the field height and the fixed 287 is subtracted; a positive result moves
        // the WebView up by that amount, e.g. a height of 400 gives 113 and setY(-113), while 287
        // or less leaves it in place.
        raiseWebViewHeight = Integer.valueOf(showKeyboardTypeObject.getFieldHeight()) - 287;
        if (raiseWebViewHeight > 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.setY(raiseWebViewHeight * -1);
                }
            });

        }
        // The keyboard type is passed on and stored in Utils.keyboardType by toggleKeyboard before
        // the keyboard is shown.
        toggleKeyboard(true, showKeyboardTypeObject.getKeyboardType());
    }

    @Override
    public void onEditTextMobileCallback(EditTextMobileObject editTextMobileObject) {
        Log.i(TAG, "onEditTextMobileCallback getCurrentText = " + editTextMobileObject.getCurrentText());

        // Text is edited in a separate activity; the labels are the ones stored after login and
        // are empty strings if that callback has not come yet.
        Intent newIntent = new Intent(this, EditTextMobileActivity.class);
        newIntent.putExtra("text", editTextMobileObject.getCurrentText());
        newIntent.putExtra("updateLabel", editTextMobileActivityUpdateLabel);
        newIntent.putExtra("cancelLabel", editTextMobileActivityCancelLabel);
        startActivityForResult(newIntent, REQUEST_CODE_NEW_TEXT);
    }

    @Override
    public void onHomePageDisplayCallback(HomePageDisplayObject homePageDisplayObject) {
        Log.i(TAG, "onHomePageDisplayCallback isHomePageDisplayed = " + homePageDisplayObject.isHomePageDisplayed());
        // Read by onBackPressed to choose between the exit dialog and sending Back to the page.
        isHomePageDisplayed = homePageDisplayObject.isHomePageDisplayed();
    }

    @Override
    public void onOpenEntChangeCallback(OpenEntChangeCallbackObject openEntChangeCallbackObject) {
        Log.i(TAG, "onOpenEntChangeCallback NumberOfOpenedEntities = "
                + openEntChangeCallbackObject.getNumberOfOpenedEntities());
    }

    @Override
    public void onOpenURLCallback(final OpenUrlCallbackObject openUrlCallbackObject) {
        Log.i(TAG, "onOpenURLCallback url = " + openUrlCallbackObject.getUrl());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = openUrlCallbackObject.getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onInitAfterLoginCallback(final InitAfterLoginCallbackObject initAfterLoginCallbackObject) {
        Log.i(TAG, "onInitAfterLoginCallback isKeyboardOn = " + initAfterLoginCallbackObject.isKeyboardOn());
        // Login-time strings are stored for later use: the edit-activity button labels and the
        // exit prompt that onBackPressed checks.
        editTextMobileActivityUpdateLabel = initAfterLoginCallbackObject.getEditTextForInvoicingUpdate();
        editTextMobileActivityCancelLabel = initAfterLoginCallbackObject.getEditTextForInvoicingCancel();
        exitNotificationText = initAfterLoginCallbackObject.getExitNotification();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Menu titles are set on the UI thread, while the keyboard state from the page is
                // applied right after through toggleKeyboard.
                mainMenuFragment.initTitles(initAfterLoginCallbackObject);
            }
        });

        toggleKeyboard(initAfterLoginCallbackObject.isKeyboardOn(), "");
    }

    @Override
    public void onEntTitleChangedCallback(EntTitleChangedCallbackObject entTitleChangedCallbackObject) {
        Log.i(TAG, "onEntTitleChangedCallback Action, Title, Type, isFavorite" +
                entTitleChangedCallbackObject.getAction() + " , " + entTitleChangedCallbackObject.getType() + " , " +
                entTitleChangedCallbackObject.getTitle() + " , " + entTitleChangedCallbackObject.isFavorite());
    }

    @Override
    public void onFormRowChangedCallbackObject(FormRowChangedCallbackObject formRowChangedCallbackObject) {
        Log.i(TAG, "onFormRowChangedCallbackObject Current, Total - " + formRowChangedCallbackObject.getCurrentRow()
                + " , " +
                formRowChangedCallbackObject.getTotalRows());
    }

    @Override
    public void onMenuPressed(MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem mainMenuItem) {
        // Both main-menu and tools-menu presses go to the same bridge call, with this activity
        // receiving its result.
        mPriorityBridge.menuClickNew(menuChangedCallbackObject, mainMenuItem, this);
    }

    @Override
    public void onDirectMenuItemClicked() {
        closeDirectDrawer();
    }

    @Override
    public void onHamburgerPressed() {
        closeDrawer();
    }

    /**
     * Sends the user back to the first step: stored application data is cleared and the
     * server-path form is shown again.
     */
    @Override
    public void onPreferencesPressed() {
        closeDrawer();
        Utils.clearApplicationData(this);
        showServerPathFragment();
    }

    @Override
    public void onMainMenuPressed() {

    }

    @Override
    public void onFavoritePressed() {

    }

    @Override
    public void onFindEntityPressed() {
        mPriorityBridge.findEntity(this);
    }

    @Override
    public void onToolsPressed(MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem mainMenuItem) {
        mPriorityBridge.menuClickNew(menuChangedCallbackObject, mainMenuItem, this);
    }

    private void closeDrawer() {
        // With the "iw" locale set by forceRTLIfSupported the main drawer is closed at END,
        // otherwise at START; closeDirectDrawer uses the opposite edges.
        if (getResources().getConfiguration().locale.getLanguage().equals("iw"))
            mPriorityDrawer.closeDrawer(Gravity.END);
        else
            mPriorityDrawer.closeDrawer(Gravity.START);
    }

    private void closeDirectDrawer() {
        if (getResources().getConfiguration().locale.getLanguage().equals("iw"))
            mPriorityDrawer.closeDrawer(Gravity.START);
        else
            mPriorityDrawer.closeDrawer(Gravity.END);
    }

    /**
     * Runs on a new thread: shows a spinner on the UI thread, waits 30 seconds, dismisses it, then
     * schedules a restart one second ahead and ends the process.
     */
    public void changeLanguage() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog = ProgressDialog.show(MainActivity.this, null, null);
                            progressDialog.setContentView(R.layout.spinner_layout);
                            progressDialog.show();
                        }
                    });

                    Thread.sleep(30000);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (null != progressDialog) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                    Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
                    // The request code falls between 1 and 100000, since Math.random() is below 1
                    // and the int cast rounds down before adding 1.
                    int pendingIntentId = (int) (Math.random() * 100000) + 1;
                    PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, pendingIntentId,
                            restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
                    System.exit(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    public void onServerUrlInserted(String url) {
        // Clears any earlier failure so this new URL's onPageFinished can save it if its load
        // reports no error.
        serverUrlLoadFailed = false;
        mPriorityBridge.sendServerPath(url, this);
    }

    @Override
    public void onServerPathFragmentFinish() {
        removeServerPathFragment();
    }

    @Override
    public void onLoginParamsInserted(String userName, String password) {
        loginUserName = userName;
        loginPassword = password;
        try {
            // The device name is URL-encoded as UTF-8 before it is sent; UTF-8 is always supported
            // by Java, so the catch below is not expected to run.
            mPriorityBridge.login(userName, password, URLEncoder.encode(Utils.getDeviceName(), "UTF-8"),
                    MainActivity.this);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreLoginInitCallback(PreLoginInitCallbackObject preLoginInitCallbackObject) {
        // The login form's own pre-login hook only logs; the real handling is in
        // PreLoginInitCallback above.
        Log.i(TAG, "PreLoginInit Language = " + preLoginInitCallbackObject.getLang());
    }

    @Override
    public void onLoginFragmentFinish() {
        // The user name is saved only after the login form reports it is done, and then the form
        // is removed.
        priorityPreference.setUserName(loginUserName);
        removeLoginFragment();
    }

    /**
     * Called with the result of a bridge method call.
     * @param priorityBridgeMethodType the bridge method that returned
     * @param result the returned result
     */
    @Override
    public void onResultReceived(PriorityBridge.PriorityBridgeMethodType priorityBridgeMethodType,
                                 String result) {
        Log.d(TAG, "on onResultReceived: PriorityBridgeMethodType: " + priorityBridgeMethodType.toString()
                + ", result: " + result);
        switch (priorityBridgeMethodType) {
            default:
                break;
        }
    }

    //Toggle Keyboard When On And Off
    private void toggleKeyboard(final boolean keyboardOn, final String type) {
        Utils.keyboardType = type;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    Log.d(TAG, "on toggleKeyboard: keyboardOn: " + keyboardOn);
                    // Showing restarts input on the WebView and forces the soft keyboard, without
                    // touching the hide flags.
                    if (keyboardOn) {
                        Log.i(TAG,"111111111111");
                        imm.restartInput(mWebView);
                        imm.showSoftInput(mWebView, InputMethodManager.SHOW_FORCED);
                    } else {
                        // Hiding has two steps: the first request after the flag is re-armed only
                        // clears the flag; a later one hides only if the input method is active on
                        // the focused view, more than 1000 ms passed since the last hide, and the
                        // last touch was on an element of unknown type.
                        if (firstTimeWebViewOnTouchWasCalledOnThisTap) {
                            firstTimeWebViewOnTouchWasCalledOnThisTap = false;
                        Log.i(TAG,"2222222222222");
                        } else if (imm.isActive(getCurrentFocus()) && Calendar.getInstance().getTimeInMillis() >
                                timeOfKeyboardHiding + 1000 && typeOfPressedElement == WebView.HitTestResult.UNKNOWN_TYPE) {
                            //hide keyboard and put the web view back under the toolbar
                            Log.i(TAG,"33333333333");
                            // Puts the WebView back at the toolbar's measured height, undoing the
                            // upward shift from onShowKeyboardCallback, and re-arms the flag and
                            // hide timer.
                            mWebView.setY(toolbar.getMeasuredHeight());

                            firstTimeWebViewOnTouchWasCalledOnThisTap = true;
                            timeOfKeyboardHiding = Calendar.getInstance().getTimeInMillis();

                            Log.d(TAG, "on toggleKeyboard: Hiding");
                            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Toasts report changes in hardware keyboard state that reach this activity as a
        // configuration change.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported(int lang) {
        String languageToLoad;
        if (lang == 1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            languageToLoad = "iw";
        } else {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            languageToLoad = "en";
        }

        //set the default locale and update the resources configuration
        Locale locale = new Locale(languageToLoad);
        // Sets the JVM default locale and updates the base context resources, so the layout
        // inflated later and closeDrawer's locale check both see the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit sends text back to the page through the bridge; a cancelled edit
        // is ignored.
        if (requestCode == REQUEST_CODE_NEW_TEXT && resultCode == RESULT_OK) {
            mPriorityBridge.sendEditTextMobile(data.getStringExtra("newText"));
        }
    }

    /**
     * Toolbar actions: the keyboard is hidden before either drawer opens, and the toolbar can
     * force the keyboard on or off through toggleKeyboard.
     */
    private class PriorityToolBarListener implements PriorityToolbar.PriorityToolBarListener {

        @Override
        public void openMenu() {
            if (mPriorityDrawer != null) {
                toggleKeyboard(false, "");
                mPriorityDrawer.openMenu();
            }
        }

        @Override
        public void openDirectMenu() {
            if (mPriorityDirectDrawer != null) {
                toggleKeyboard(false, "");
                mPriorityDirectDrawer.openDirectMenu();
            }
        }

        @Override
        public void forceToggleKeyboard(boolean isOn) {
            Log.d(TAG, "on forceToggleKeyboard: isOn: " + isOn);
            toggleKeyboard(isOn, "");
        }
    }
}

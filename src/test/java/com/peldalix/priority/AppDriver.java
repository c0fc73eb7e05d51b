/*
 * Drives the app under Robolectric for tests: launch builds MainActivity through its full setup,
 * then idle drains the main looper so posted work runs before any assertion. type, click and
 * pageCalls each end by idling, so a test sees the result of every step before the next.
 * clearSingletons resets the app's static fields by reflection before every start, preferences or
 * launch, so state from one test never reaches the next. pageCalls and sent both go through the
 * WebView's ServerPageShadow: one calls into the app as the page would, the other reads the
 * JavaScript the app sent out.
 */
package com.peldalix.priority;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.peldalix.priority.network.PriorityBridge;
import com.peldalix.priority.stubs.ServerPageShadow;
import com.peldalix.priority.ui.screens.MainActivity;
import com.peldalix.priority.ui.screens.MainMenuFragment;
import com.peldalix.priority.ui.widgets.PriorityToolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.time.Duration;

/**
 * Starts MainActivity as Android does and drives it as a user and the page do. The app keeps
 * process-wide singletons (one process per start on a device); they are cleared before each start.
 */
public final class AppDriver {
    static {
        // System.exit in the app's own code throws here instead of ending the test run.
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other permission check pass, so installing this
            // manager changes only how exits behave.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit becomes an exception only when a frame from the app's ui package is on
                // the stack; any other caller is allowed to exit.
                for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                    if (element.getClassName().startsWith("com.peldalix.priority.ui")) {
                        throw new ExitCalled();
                    }
                }
            }
        });
    }

    /**
     * A test can expect this type with assertThrows to see that the app tried to exit.
     */
    public static class ExitCalled extends SecurityException {
    }

    private AppDriver() {
    }

    /**
     * Only the in-memory instance is dropped; values stay in SharedPreferences, so a value set
     * through the returned object is seen by the next launch.
     */
    public static PriorityPreference preferences() {
        clearSingletons();
        return PriorityPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    public static MainActivity start() {
        return launch().get();
    }

    /** Starts the app and keeps the controller, to recreate or destroy the activity as Android does. */
    public static ActivityController<MainActivity> launch() {
        clearSingletons();
        // setup runs create, start, resume and visible in order; idle then runs whatever those
        // steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Starts the app and signs in through the page stand-in as a user does. */
    public static MainActivity signIn() {
        MainActivity activity = start();
        // The first enter press submits the server address; the second, after name and password
        // are typed, submits the login.
        type(activity, R.id.server_address_edit_text, "localhost/priority");
        click(activity, R.id.enter_button);
        type(activity, R.id.user_name_edit_text, "user");
        type(activity, R.id.password_edit_text, ServerPageShadow.DEMO_PASSWORD);
        click(activity, R.id.enter_button);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(MainActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Calls the "Android" interface as the page's script does. */
    public static void pageCalls(MainActivity activity, String method, String json) {
        // The app registered this object on the WebView under "Android"; its method is called by
        // reflection with no argument when json is null, or with one String otherwise.
        Object android = page(activity).getJavascriptInterface("Android");
        try {
            if (json == null) {
                android.getClass().getMethod(method).invoke(android);
            } else {
                android.getClass().getMethod(method, String.class).invoke(android, json);
            }
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so the app's own RuntimeException, ExitCalled
            // included, reaches the test as thrown.
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public static ServerPageShadow page(MainActivity activity) {
        return Shadow.extract(activity.findViewById(R.id.main_web_view));
    }

    /** The last JavaScript the app sent to the page. */
    public static String sent(MainActivity activity) {
        return page(activity).getLastEvaluatedJavascript();
    }

    /** An animated drawer never settles without frames: let it scroll to its end. */
    public static DrawerLayout settle(MainActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Moves the looper clock forward a second before computeScroll, so the drawer's scroller
        // has reached its final position when it is asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        return drawer;
    }

    /**
     * Each static field named here is set to null or 0, so the next getInstance or screen build
     * starts from scratch; the Utils fields go back to their declared initial values.
     */
    private static void clearSingletons() {
        set(PriorityBridge.class, "instance", null);
        set(PriorityPreference.class, "instance", null);
        set(MainActivity.class, "loginFragment", null);
        set(MainMenuFragment.class, "prevMenuChangedCallbackObject", null);
        set(MainMenuFragment.class, "prevMainMenuClickedItem", null);
        set(PriorityToolbar.class, "numberOfOpenedEntities", 0);
        Utils.serverVersion = "0";
        Utils.keyboardType = "";
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            // getDeclaredField finds private fields on that exact class; a renamed field fails the
            // test with AssertionError instead of being skipped.
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

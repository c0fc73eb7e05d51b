package com.peldalix.priority;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Wraps the default SharedPreferences with one reused editor. Every setter commits synchronously
 * before returning, so a value is readable as soon as the setter returns.
 */
public class PriorityPreference {
    private static PriorityPreference instance;
    /**
     * Created once and shared by all setters. Each put is committed straight away, so one setter
     * never leaves pending edits for the next.
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences sharedPreferences;

    // Define the keys that will be used to access each piece of information
    //String to be used as a key for accessing the Server Path in SharedPreferences.
    private static final String SERVER_PATH_KEY = "Server_Path_key";

    //String to be used as a key for accessing Username in SharedPreferences.
    private static final String USERNAME_KEY = "Username_key";

    //String to be used as a key for accessing Version in SharedPreferences.
    private static final String VERSION_KEY = "Version_key";

    //String to be used as a key for accessing Language in SharedPreferences.
    private static final String LANGUAGE_KEY = "Language_key";

    /**
     * Constructor for the PriorityPreference class.
     * Initializes SharedPreferences and its editor.
     *
     * @param applicationContext The application context, which should be used to avoid
     *                           potential memory leaks.
     */
    public PriorityPreference(Context applicationContext) {
        // Getting the default SharedPreferences instance associated with the provided context
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

        //Obtains a SharedPreferences.Editor instance, which is used to commit changes to SharedPreferences.
        editor = this.sharedPreferences.edit();
    }

    /**
     * Returns the singleton instance of PriorityPreference.
     *
     * @param context The application context. Passing in the application context instead of an activity
     *                context is recommended to avoid memory leaks.
     *
     * @return The PriorityPreference instance.
     */

    public static PriorityPreference getInstance(Context context){
        // If the instance hasn't been created yet, create a new one
        if(instance == null)
            instance = new PriorityPreference(context);
        // Return the instance
        return instance;
    }

    // Method to set the Username
    public void setUserName(String userName) {

        // Putting the string value in the SharedPreferences with the Username key
        editor.putString(USERNAME_KEY, userName);

        // Committing the changes made in the SharedPreferences
        editor.commit();
    }

    // Method to get the Username
    public String getUserName() {
        // Returning the value associated with the Username key, defaulting to an empty string if not found
        return sharedPreferences.getString(USERNAME_KEY, "");
    }

    // Method to set the Server Path
    public void setServerPath(String serverPath) {

        // Putting the string value in the SharedPreferences with the Server Path key
        editor.putString(SERVER_PATH_KEY, serverPath);

        // Committing the changes made in the SharedPreferences
        editor.commit();
    }

    // Method to get the Server Path
    public String getServerPath() {
        // Returns an empty string until a path is saved, and again after deleteServerPath.
        return sharedPreferences.getString(SERVER_PATH_KEY, "");
    }

    // Method to delete the Server Path
    public void deleteServerPath() {
        // After removal the getter falls back to its empty-string default rather than keeping the
        // old path.
        editor.remove(SERVER_PATH_KEY);

        // Committing the changes made in the SharedPreferences
        editor.commit();
    }

    // Method to set the Version
    public void setVersion(String version) {
        // Putting the string value in the SharedPreferences with the Version key
        editor.putString(VERSION_KEY, version);

        // Committing the changes made in the SharedPreferences
        editor.commit();
    }

    // Method to get the Version
    public String getVersion() {
        // Returns an empty string until setVersion has been called.
        return sharedPreferences.getString(VERSION_KEY, "");
    }


    // Method to set the Language
    public void setLanguage(int lang) {
        // Putting the int value in the SharedPreferences with the Language key
        editor.putInt(LANGUAGE_KEY, lang);
        // Committing the changes made in the SharedPreferences
        editor.commit();
    }

    // Method to get the Language
    public int getLanguage() {
        // Returns 1 until setLanguage has been called. The key must only ever hold an int, because
        // getInt throws ClassCastException on a value of another type.
        return sharedPreferences.getInt(LANGUAGE_KEY, 1);
    }

}

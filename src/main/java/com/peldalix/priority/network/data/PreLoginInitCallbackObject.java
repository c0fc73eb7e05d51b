/*
 * Turns a pre-login parameter map into typed fields: a version string, a numeric language value
 * and localized login-screen labels. parseParams must run after the params are set. Before it
 * runs, or when params is null, the labels stay empty strings, version stays null and lang stays
 * 0. All messages arrive as one string, which LocalizedMessages parses into message/value pairs,
 * and each recognized message fills one label.
 */
package com.peldalix.priority.network.data;

import android.util.Log;

import com.peldalix.priority.ui.ui.screens.login.MessageValueItem;

import java.util.List;

public class PreLoginInitCallbackObject extends CallbackParamsObject {

	public static final String TAG = "PreLoginInitCallbackObject";
	public static final String  VERSION = "Version";
	public static final String  LANG = "Lang";
	public static final String  MESSAGES = "Messages";

	public static final String LANGUAGE_CHANGED_RESTART = "languageChangedRestart";
	public static final String LANGUAGE_CHANGE_RELOGIN = "languageChangeRelogin";


	private String version;
	/**
	 * Read from the map with a Double cast, so the value must be boxed as Double (for example
	 * 1.0). Any other type throws ClassCastException, and that cast is outside the try.
	 */
	private double lang;

	private String loginUserNameLabel = "";
	private String loginPasswordLabel = "";
	private String enterLabel = "";

	private String errorWrongApiVersion = "";

	private String languageChangedRestart = "";
	private String languageChangeRelogin = "";

	public void parseParams() {
		if (this.getParams() != null) {
			this.version = (String) this.getParams().get(VERSION);
			// A missing language entry leaves lang at 0.
			if (this.getParams().get(LANG) != null) {
				this.lang = (Double) this.getParams().get(LANG);
			}
			String msg = (String) this.getParams().get(MESSAGES);
			// The whole loop sits inside the try. If an exception occurs midway, labels filled by
			// earlier pairs are kept and the rest stay empty.
			try {
				List<MessageValueItem> messageValueItems = LocalizedMessages.parse(msg);
				for (int i = 0; i < messageValueItems.size(); i++) {
					MessageValueItem messageValueItem = messageValueItems.get(i);
					// Null entries and entries with a null message are skipped. A repeated message
					// overwrites its label with the later value.
					if (messageValueItem != null && messageValueItem.getMessage() != null) {
						String value = messageValueItem.getValue();
						switch (messageValueItem.getMessage()) {
							case ENTER:
								this.enterLabel = value;
								break;

							case LOGIN_PASSWORD_LABEL:
								this.loginPasswordLabel = value;
								break;

							case LOGIN_USER_NAME_LABEL:
								this.loginUserNameLabel = value;
								break;

							case LOGIN_ERROR_WRONG_API_VERSION:
								this.errorWrongApiVersion = value;
								break;

							case LANGUAGE_CHANGED_RESTART:
								this.languageChangedRestart = value;
								break;

							case LANGUAGE_CHANGE_RELOGIN:
								this.languageChangeRelogin = value;
								break;

							// Other message kinds are ignored.
							default:
						}
					}
				}
			} catch (Throwable t) {
				Log.e(TAG, "LocalizedMessages parse :"+msg+", failed");
				t.printStackTrace();
			}
		}
	}

	public String getLanguageChangeRelogin() {
		return languageChangeRelogin;
	}

	public String getLanguageChangedRestart() {
		return languageChangedRestart;
	}

	public double getLang() {
		return lang;
	}

	public String getVersion() {
		return version;
	}

	public String getLoginUserNameLabel() {
		return loginUserNameLabel;
	}

	public String getLoginPasswordLabel() {
		return loginPasswordLabel;
	}

	public String getEnterLabel() {
		return enterLabel;
	}

	public String getErrorWrongApiVersion() {
		return errorWrongApiVersion;
	}


}

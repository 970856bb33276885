// Stand-in for the Hyphenate (Easemob) chat SDK's EMClient, which is not served here. It keeps
// everything in memory: the accounts, who is logged in and with which nick, the conversations
// (a sent message is stored in the conversation with its receiver) and each user's blacklist.
// Callbacks are answered on the calling thread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
	/** Error codes, as the callers compare them (200: already logged in). */
	public static final int USER_ALREADY_LOGIN = 200;
	public static final int INVALID_USER_NAME = 101;
	public static final int INVALID_PASSWORD = 102;
	public static final int USER_AUTHENTICATION_FAILED = 202;
	public static final int USER_ALREADY_EXIST = 203;

	private static final EMClient INSTANCE = new EMClient();

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final EMChatManager chatManager = new EMChatManager(this);
	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMContactManager contactManager = new EMContactManager(this);
	private String currentUser;
	private String currentNick;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return INSTANCE;
	}

	/** Registers an account; throws when the name or password is empty or the name is taken. */
	public synchronized void createAccount(String username, String password) throws HyphenateException {
		if (username == null || username.length() == 0) {
			throw new HyphenateException(INVALID_USER_NAME, "username is empty");
		}
		if (password == null || password.length() == 0) {
			throw new HyphenateException(INVALID_PASSWORD, "password is empty");
		}
		if (accounts.containsKey(username)) {
			throw new HyphenateException(USER_ALREADY_EXIST, "User already exist");
		}
		accounts.put(username, password);
	}

	/**
	 * Logs in. The app's chat accounts are the backend's users, so a name not seen before is taken
	 * as an account with this password; a known name must give its password. While another user is
	 * logged in the answer is USER_ALREADY_LOGIN.
	 */
	public void login(String username, String password, EMCallBack callback) {
		int code = 0;
		String error = null;
		synchronized (this) {
			if (username == null || username.length() == 0) {
				code = INVALID_USER_NAME;
				error = "username is empty";
			} else if (password == null || password.length() == 0) {
				code = INVALID_PASSWORD;
				error = "password is empty";
			} else if (accounts.containsKey(username) && !accounts.get(username).equals(password)) {
				code = USER_AUTHENTICATION_FAILED;
				error = "wrong password";
			} else if (currentUser != null && !currentUser.equals(username)) {
				code = USER_ALREADY_LOGIN;
				error = "User is already login";
			} else {
				if (!accounts.containsKey(username)) {
					accounts.put(username, password);
				}
				if (!username.equals(currentUser)) {
					currentNick = null;
				}
				currentUser = username;
			}
		}
		if (callback != null) {
			if (code == 0) {
				callback.onSuccess();
			} else {
				callback.onError(code, error);
			}
		}
	}

	/** Logs out at once; answers 0. */
	public synchronized int logout(boolean unbindToken) {
		currentUser = null;
		currentNick = null;
		return 0;
	}

	public void logout(boolean unbindToken, EMCallBack callback) {
		logout(unbindToken);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Sets the logged-in user's nick; false when nobody is logged in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentNick = nick;
		return true;
	}

	/** The nick last set by updateCurrentUserNick for the logged-in user. */
	public synchronized String getCurrentUserNick() {
		return currentNick;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	/** Key of the logged-in user's own data ("" when nobody is logged in). */
	synchronized String owner() {
		return currentUser == null ? "" : currentUser;
	}
}

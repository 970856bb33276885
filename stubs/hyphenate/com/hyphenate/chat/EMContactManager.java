// Stand-in for the Hyphenate (Easemob) chat SDK's EMContactManager: the logged-in user's
// blacklist, kept in memory.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
	private final EMClient client;
	/** owner ("" when nobody is logged in) -> blocked user names */
	private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();

	EMContactManager(EMClient client) {
		this.client = client;
	}

	/** Blocks username for the logged-in user (both: also no messages to them). */
	public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
		checkName(username);
		blackListOf(client.owner()).add(username);
	}

	public synchronized void removeUserFromBlackList(String username) throws HyphenateException {
		checkName(username);
		blackListOf(client.owner()).remove(username);
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackListOf(client.owner()));
	}

	private void checkName(String username) throws HyphenateException {
		if (username == null || username.length() == 0) {
			throw new HyphenateException(EMClient.INVALID_USER_NAME, "username is empty");
		}
	}

	private synchronized Set<String> blackListOf(String owner) {
		Set<String> set = blackLists.get(owner);
		if (set == null) {
			set = new LinkedHashSet<String>();
			blackLists.put(owner, set);
		}
		return set;
	}
}

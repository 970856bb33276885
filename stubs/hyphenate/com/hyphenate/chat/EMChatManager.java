// Stand-in for the Hyphenate (Easemob) chat SDK's EMChatManager: sending a message stores it,
// in memory, in the sender's conversation with the receiver and delivers it, received, into the
// receiver's conversation with the sender; nothing leaves the process.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
	private final EMClient client;
	/** owner ("" when nobody was logged in) -> other user -> conversation */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();

	EMChatManager(EMClient client) {
		this.client = client;
	}

	public void sendMessage(EMMessage message) {
		String owner = message.getFrom() == null ? "" : message.getFrom();
		conversationOf(owner, message.getTo()).appendMessage(message);
		conversationOf(message.getTo(), owner).appendMessage(message.received());
	}

	/** The logged-in user's conversation with username (an empty one when none was held yet). */
	public EMConversation getConversation(String username) {
		return conversationOf(client.owner(), username);
	}

	/** Conversations live in memory only, so they are always loaded; nothing to read in. */
	public void loadAllConversations() {
	}

	private synchronized EMConversation conversationOf(String owner, String username) {
		Map<String, EMConversation> own = conversations.get(owner);
		if (own == null) {
			own = new LinkedHashMap<String, EMConversation>();
			conversations.put(owner, own);
		}
		EMConversation conversation = own.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			own.put(username, conversation);
		}
		return conversation;
	}
}

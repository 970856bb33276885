// Stand-in for the Hyphenate (Easemob) chat SDK's EMMessage: one chat message with its body,
// sender, receiver, direction, time and extension attributes, kept in memory by EMClient.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Direct {
		SEND, RECEIVE
	}

	/** Error code of an absent attribute. */
	public static final int ATTRIBUTE_NOT_FOUND = 500;

	private String from;
	private String to;
	private long msgTime;
	private Direct direct;
	private EMMessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage() {
	}

	/** A text message from the current user to toUser. */
	public static EMMessage createTxtSendMessage(String content, String toUser) {
		EMMessage message = new EMMessage();
		message.direct = Direct.SEND;
		message.from = EMClient.getInstance().getCurrentUser();
		message.to = toUser;
		message.msgTime = System.currentTimeMillis();
		message.body = new EMTextMessageBody(content);
		return message;
	}

	/** The copy that the receiver holds: the same message, received. */
	synchronized EMMessage received() {
		EMMessage copy = new EMMessage();
		copy.direct = Direct.RECEIVE;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.body = body;
		copy.attributes.putAll(attributes);
		return copy;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public synchronized String getStringAttribute(String key) throws HyphenateException {
		Object value = attributes.get(key);
		if (value == null) {
			throw new HyphenateException(ATTRIBUTE_NOT_FOUND, "attribute " + key + " not found");
		}
		return String.valueOf(value);
	}

	public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public Direct direct() {
		return direct;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public EMMessageBody getBody() {
		return body;
	}

	@Override
	public String toString() {
		return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
	}
}

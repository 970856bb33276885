// A small working replacement of the vendored chat UI kit (com.hyphenate.easeui): the base of a
// chat list row. A row inflates its layout into itself (onInflateView), looks up its views
// (onFindViewById), shows its message (onSetUpView) and redraws when the message changes
// (onViewUpdate).
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRow extends LinearLayout {

	protected Context context;
	protected LayoutInflater inflater;
	protected EMMessage message;
	protected int position;
	protected BaseAdapter adapter;

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		this.inflater = LayoutInflater.from(context);
		setOrientation(VERTICAL);
		onInflateView();
		onFindViewById();
		onSetUpView();
	}

	/** Shows another message in this row (a list reusing its rows). */
	public void setUpView(EMMessage message, int position, BaseAdapter adapter) {
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		onSetUpView();
	}

	/** The message has changed (sent, read ...): the row redraws it. */
	public void updateView(EMMessage msg) {
		onViewUpdate(msg);
	}

	/** Inflates the row's layout into this view. */
	protected abstract void onInflateView();

	/** Looks up the views of the layout. */
	protected abstract void onFindViewById();

	/** The message was changed; redraws what shows it. */
	protected abstract void onViewUpdate(EMMessage msg);

	/** Fills the views from message. */
	protected abstract void onSetUpView();
}

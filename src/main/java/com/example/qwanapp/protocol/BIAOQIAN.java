/*
 * Holds one label's text and a selection flag that starts at "0", so a newly built label is
 * unselected until setState changes it.
 */
package com.example.qwanapp.protocol;

/**
 * 标签（文字和选中状态："0" 未选中，"1" 选中）
 */
public class BIAOQIAN {
	public String text; // 标签文字
	public String state = "0"; // 选中状态

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}

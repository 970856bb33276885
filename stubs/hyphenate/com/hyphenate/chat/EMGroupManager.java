// Stand-in for the Hyphenate (Easemob) chat SDK's EMGroupManager. The app chats one to one only,
// so the stand-in holds no groups.
package com.hyphenate.chat;

public class EMGroupManager {
	EMGroupManager() {
	}

	/** No groups exist in the stand-in, so there is nothing to load. */
	public void loadAllGroups() {
	}
}

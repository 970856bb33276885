// Stand-in for JPush's TagAliasCallback: the answer of JPushInterface.setAliasAndTags.
// The real JPush SDK is not served here.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

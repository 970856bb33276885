// Stand-in for JPush's JPushInterface, which is not served here: no pushes arrive; setAliasAndTags
// answers with code 0 (success) on the main thread, and keeps the alias the device was given.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	private static boolean debugMode;
	private static boolean inited;
	private static String alias;

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only sets a flag and ignores the context; the real JPush init starts the SDK's push service
	 * and its connection.
	 */
	public static synchronized void init(Context context) {
		inited = true;
	}

	/** Answers the callback with code 0 and the alias and tags it was given. */
	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (newAlias != null) { // null leaves the alias as it is, "" clears it
				alias = newAlias;
			}
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, newTags);
				}
			});
		}
	}

	/** The alias this device was last given ("" after it was cleared, null before any). */
	public static synchronized String getAlias() {
		return alias;
	}
}

// Stand-in for the outside push SDK (cn.jpush), which is a service not served here: the answer to
// JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/** responseCode 0 means the alias was set. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}

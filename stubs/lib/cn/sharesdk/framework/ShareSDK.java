// Stand-in for the outside share SDK (cn.sharesdk), which is a service not served here: sharing goes
// through Android's own share intent (see OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}

// Replacement for the outside HTTP library afinal (net.tsz.afinal), which no registry here serves:
// the callback of a request, called on the main thread: onStart, onLoading while the reply arrives,
// then onSuccess with the reply's body or onFailure.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the reply's length (-1 when the server does not say it); current: bytes read so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status of a refused request, 0 when no reply came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}

package belmetra.searchtime.support.network;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives one WebView: installs a WebViewClient that reports to the OnPageListener, loads URLs and
 * runs JavaScript in the current page, handing the result to onReceived. Abstract despite the "I"
 * prefix; subclasses say what to do with a script's result.
 */
public abstract class IWebViewController {

	public interface OnPageListener {
		/**
		 * True when the listener handled the URL itself and the WebView must not load it.
		 */
		boolean canLoad(String url);

		void onPageLoadStarted(String url);

		void onPageLoaded(String url);
	}

	protected final WebView mWebView;
	private OnPageListener mOnPageListener;
	/** URL of the page that last finished loading. */
	private String mCurrentUrl;

	public IWebViewController(WebView view) {
		mWebView = view;
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mOnPageListener == null) {
					return false;
				}
				return mOnPageListener.canLoad(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mOnPageListener != null) {
					mOnPageListener.onPageLoadStarted(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mCurrentUrl = url;
				if (mOnPageListener != null) {
					mOnPageListener.onPageLoaded(url);
				}
			}
		});
	}

	public void setOnPageListener(OnPageListener listener) {
		mOnPageListener = listener;
	}

	public void load(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * Runs the script in the current page. The result comes back on the main thread to onReceived
	 * as the JSON-encoded value that WebView.evaluateJavascript gives ("null" when there is none).
	 */
	public void executeJavascript(final String script) {
		final String url = mCurrentUrl != null ? mCurrentUrl : mWebView.getUrl();
		mWebView.evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				onReceived(url, script, value == null ? "null" : value);
			}
		});
	}

	/**
	 * Result of executeJavascript: url is the page it ran in, javascript the script itself.
	 */
	protected abstract void onReceived(String url, String javascript, String result);

	public boolean isExistsApp(String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			mWebView.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

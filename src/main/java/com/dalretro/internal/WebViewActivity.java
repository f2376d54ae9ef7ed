/*
 * Base activity that shows one full-screen WebView and lets page script call handler methods by
 * name through a JavaScript bridge registered as "AB". onCreate loads initialPath, so a subclass
 * must set the path, and the command handler, before calling super.onCreate. The view stays
 * invisible behind a progress dialog until a page finishes. Java drives the page by loading
 * javascript: urls that call showPage, showMessage and setProfile. Subclasses implement
 * showPreviousPage for back navigation. A load error shows a dialog whose only button closes the
 * activity.
 */
package com.dalretro.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import com.dalretro.util.ConnectionUtils;
import com.dalretro.core.DalreTro;

public abstract class WebViewActivity extends Activity {

	/**
	 * Written only by setInitialPage and showPage; showPage shifts currentPage into previousPage,
	 * keeping one step of history.
	 */
	protected String previousPage;
	protected String currentPage;
	protected WebView webView = null;

	/**
	 * Shared by every instance; makes the WebView fill its parent in both directions.
	 */
	final static FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private FrameLayout container;
	private CommandHandler commandHandler;
	private ProgressDialog progressDialog;
	private String initialPath;

	private final class PageWebViewClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			// Ends the hidden state set in onCreate: progress goes away and the page becomes
			// visible.
			super.onPageFinished(view, url);
			hideProgress();
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The load error gets a non-cancelable dialog whose only button, Ok, closes the
			// activity. Each cleanup call has its own try block, so one failing does not skip the
			// next.
			Log.e("[DalreTro]", "WEBVIEW_ACTIVITYReceived error"
					+ errorCode + " for url:" + failingUrl);

			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("Network Problem");
			builder.setMessage("Can't not access the network, please try again").setCancelable(false)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							WebViewActivity.this.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

			try {
				view.stopLoading();
			} catch (Exception e) {
				Log.e("[DalreTro]", "WEBVIEW_ACTIVITY Could not stop loading: " + e.getMessage());
			}
			try {
				view.clearView();
			} catch (Exception e) {
				Log.e("[DalreTro]", "WEBVIEW_ACTIVITY Could not clear WebView: " + e.getMessage());
			}

			// The markup is Uri-encoded, so characters such as '#' in the colour values are
			// percent-escaped before loadData reads them.
			view.loadData(
					Uri.encode("<html><body style='background-image: -webkit-gradient(radial, center center, 0, center center, 501, color-stop(0, #FFFFFF), color-stop(1, #00A3EF));'></body></html>"),
					"text/html", "UTF-8");
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The scheme is lowercased before the check, so "AB:" is caught too. Returning true
			// stops the WebView from loading these urls, and nothing else is done with them here.
			if (url.toLowerCase().startsWith("ab:")) return true;
			// a page of another site opens in the browser, out of reach of the command bridge
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(initialPath).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Same-host links return false, so this WebView loads them itself and the AB bridge
			// stays reachable from them.
			return false;
		}

	}

	/**
	 * Pairs a command name with its query parameters; built by parseCommand.
	 */
	private final class ParsedCommand {
		private String name;
		private Map<String, String> params;

		public ParsedCommand(String name, Map<String, String> params) {
			this.name = name;
			this.params = params;
		}

		public final String getName() {
			return name;
		}

		public final Map<String, String> getParams() {
			return params;
		}
	}

	/**
	 * Each doCommand call comes from page script on a thread other than the UI thread, so the work
	 * is posted to the UI thread.
	 */
	public class WebCommandBinder {
		@JavascriptInterface
		public void doCommand(final String command) {
			runOnUiThread(new Runnable() {
				public final void run() {
					Uri uri = Uri.parse(command);
					ParsedCommand parsedCommand = parseCommand(uri);
					try {
						Method method = commandHandler.getClass().getMethod(parsedCommand.getName(), Map.class);
						method.invoke(commandHandler, parsedCommand.getParams());
					} catch (NoSuchMethodException nsme) {
						Log.e("[DalreTro]", "WEBVIEW_ACTIVITYNoSuchMethodException handling command : " + uri.toString() + " - " + nsme.getMessage());
					} catch (Exception e) {
						Log.e("[DalreTro]", "WEBVIEW_ACTIVITYException handling command: " + uri.toString() + " - " + e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Marker interface with no methods; reflection finds commands on the implementing class.
	 */
	public interface CommandHandler {
	}

	private ParsedCommand parseCommand(Uri uri) {
		ParsedCommand parsedCommand = null;
		try {
			String host = uri.getHost();
			host = host.replaceFirst("/", "");
			URI u = new URI(uri.toString().trim());
			List<NameValuePair> ps = URLEncodedUtils.parse(u, "UTF-8");
			Map<String, String> params = new HashMap<String, String>();
			for (NameValuePair p : ps) {
				params.put(p.getName(), p.getValue());
			}

			parsedCommand = new ParsedCommand(host, params);
		} catch (Exception e) {
			Log.e("[DalreTro]", "WEBVIEW_ACTIVITYException handling command: " + uri.toString() + " - " + e.getMessage());
		}
		return parsedCommand;
	}

	protected void hideProgress() {
		// The isShowing checks here and in showProgress make both safe to call repeatedly.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created first, since page callbacks and showProgress use it directly.
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");

		// This must run before any content is added, which happens at addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		container = new FrameLayout(this);

		LinearLayout webLayout = new LinearLayout(this);

		webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			private boolean firstOpenDone = false;
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// The first request of any kind only sets firstOpenDone and opens nothing, and
				// requests without a user gesture are always refused. So the first tap on a
				// new-window link is ignored, and later taps open the link in the browser.
				if (isUserGesture && firstOpenDone) {
					// the new window's first load names its target, which the browser opens
					WebView target = new WebView(WebViewActivity.this);
					target.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView newWindow, String url) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
							return true;
						}
					});
					((WebView.WebViewTransport) resultMsg.obj).setWebView(target);
					// Handing the new WebView back through the transport and sending the message
					// completes the window the page asked for.
					resultMsg.sendToTarget();
					return true;
				}
				firstOpenDone = true;
				return false;
			}
		});
		// Script must run for the page and its AB bridge calls. Multiple-window support is what
		// routes window requests to onCreateWindow above.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);

		// With no cache, plus a cleared one, each launch fetches the page afresh.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
		// Registered before loadUrl, so the bridge already exists when the first page runs script.
		webView.addJavascriptInterface(new WebCommandBinder(), "AB");
		webView.loadUrl(initialPath);
		webView.setLayoutParams(matchParentParams);
		// Stays hidden until onPageFinished, leaving the progress dialog in view meanwhile.
		webView.setVisibility(View.INVISIBLE);
		webView.setBackgroundColor(Color.parseColor("#000000"));
		webLayout.setPadding(0, 0, 0, 0);
		webLayout.addView(webView);
		container.addView(webLayout);
		// addContentView adds the container alongside any existing content instead of replacing
		// it.
		addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        showProgress();

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = true;
        // Back first gives showPreviousPage a chance to step back. Only when it declines does the
        // default key handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && showPreviousPage()){
            hideProgress();
            retVal = false;
        }
        else{
            retVal = super.onKeyDown(keyCode, event);
        }
        return retVal;
    }

    protected void setCommandHandler(CommandHandler commandHandler) {
		this.commandHandler = commandHandler;
	}

	protected void setInitialPage(String initialPage) {
		// Sets only currentPage, so the first showPage moves this value into previousPage.
		this.currentPage = initialPage;
	}

	protected void setInitialPath(String initialPath) {
		this.initialPath = initialPath;
	}

	protected void setProfile(boolean isSigned) {
		// The page's setProfile gets the device id, signed as the text 'true' or 'false', and the
		// user email.
		webView.loadUrl("javascript:setProfile({'device_guid':'" + DalreTro.getInstance().getDeviceId() + "','signed': '"
				+ Boolean.toString(isSigned) + "', 'username': '" + DalreTro.getInstance().getUserEmail() + "'});");
	}

	protected void showMessage(String message, boolean cancelable, String options, boolean cancel) {
		// cancelable and cancel are passed as bare script booleans, while message and options go
		// inside quotes.
		webView.loadUrl("javascript:showMessage('" + ConnectionUtils.escape(message) + "', "
				+ Boolean.toString(cancelable) + ", '" + options + "', " + Boolean.toString(cancel) + ");");
	}

	/**
	 * Returns true when it handled a back step, which makes onKeyDown skip the default handling.
	 */
	abstract protected boolean showPreviousPage();

	protected void showPage(String page) {
		// Going from "home" to "settings" leaves previousPage as "home" and currentPage as
		// "settings".
		previousPage = currentPage;
		currentPage = page;
		webView.loadUrl("javascript:showPage('" + page + "');");
	}

	protected void showProgress() {
		// Shown once at the end of onCreate and dismissed by hideProgress when a page finishes.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

	}

}

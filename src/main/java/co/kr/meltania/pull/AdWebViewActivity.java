/*
 * Shows an ad's link page in a full-screen WebView with a progress spinner and a black bottom bar.
 * onCreate reads the link from the launching intent, or from saved state after recreation. It
 * builds the view tree in code, loads the link only when it is http or https, and attaches the
 * views. CustomChromeClient turns JavaScript alerts and confirms into dialogs. CustomWebViewClient
 * routes link clicks by openType and by the tel: or sms: scheme.
 */
package co.kr.meltania.pull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AdWebViewActivity extends Activity {

	final String logTag = "MeltaniaWebView.java";

	WebView webView  = null; //웹뷰
	ImageView headerImage;
	ImageView footerImage;
	ImageView leftImage;
	ImageView rightImage;
	ImageView closeImage;
	private ProgressBar progressBar;
	private LinearLayout rootLayout;
	private LinearLayout webContainer;
	private LinearLayout bottomBar;
	FrameLayout frameLayout;

	private Bitmap closeBitmap, backBitmap, forwardBitmap, reloadBitmap, homeBitmap, shareBitmap;

	/**
	 * onCreate compares this case-insensitively with "p" and "l". The default empty string leaves
	 * the orientation to the system.
	 */
	private String orientation = ""; // (화면세로)start portrait 화면(가로)landscape

	private String action = "";
	/**
	 * Fixed at "webview", which selects the in-view branch in shouldOverrideUrlLoading and makes
	 * onCreate attach the views.
	 */
	private String openType = "webview";
	Activity activity = this;
	private String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		link = null;
		// A fresh launch reads the notification's "link" extra, or uses "" when there are no
		// extras. A recreated activity takes the link that onSaveInstanceState stored.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				link = "";
			} else {
				link = extras.getString("link");
			}
		} else {
			link = (String) savedInstanceState.getSerializable("link");
		}

		Log.d("push", "WebView link url = "+ link);

		// 가로 세로 사이즈
		Display thisDisplay = getWindowManager().getDefaultDisplay();

		// orientation 값이 p 라면 화면을 세로로 전환한다.
		if (orientation.toLowerCase().equals("p")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// 세로모드
		}
		else if (orientation.toLowerCase().equals("l")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// 가로모드
		}

		// 최외곽 프레임
		frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		rootLayout = new LinearLayout(this);
		webContainer = new LinearLayout(this);
		bottomBar = new LinearLayout(this);

		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		rootParams.weight = 1;
		rootLayout.setLayoutParams(rootParams);

		webContainer.setOrientation(LinearLayout.VERTICAL);
		webContainer.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		containerParams.weight = 1;
		webContainer.setLayoutParams(containerParams);

		progressBar = new ProgressBar(this);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		progressBar.setLayoutParams(progressParams);

		// Places the spinner's top-left corner at the display's centre in pixels, for example
		// (540, 960) on a 1080×1920 screen.
		progressBar.setX(thisDisplay.getWidth() / 2);
		progressBar.setY(thisDisplay.getHeight() / 2);

		webView = new WebView(this);
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webViewParams.weight = 0;
		webView.setLayoutParams(webViewParams);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		//자바스크립트 창 사용
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// The spinner shows on every progress update and hides once progress reaches 100.
		webView.setWebChromeClient(new CustomChromeClient(this) {
			public void onProgressChanged(WebView view,int newProgress){
				setProgressVisible(true);
				if(newProgress>=100){
					setProgressVisible(false);
				}
			}
		});

		// Links without an http or https scheme, including null and "", are never loaded, which
		// leaves a blank page.
		if (isWebUrl(link)) {
			webView.loadUrl(link);
		}
		webView.setWebViewClient(new CustomWebViewClient());

		// 하단바
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 75);
		bottomBar.setLayoutParams(bottomBarParams);

		if (openType.equals("webview") || openType.equals("")) {
			attachViews(this, action);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("link", link);
	}

	private static boolean isWebUrl(String link) {
		if (link == null) {
			return false;
		}
		String scheme = Uri.parse(link).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public void setProgressVisible(boolean isVisible){
		if(isVisible){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.GONE);
		}
	}

	private void attachViews(Activity activity, String action) {

		try {
			// The nesting is frameLayout, then rootLayout, then webContainer (holding webView and
			// progressBar) above bottomBar. Adding a view that already has a parent throws, and
			// the catch below logs that.
			frameLayout.addView(rootLayout);
			webContainer.addView(webView);
			webContainer.addView(progressBar);

			rootLayout.addView(webContainer);

			rootLayout.addView(bottomBar);

			activity.addContentView(frameLayout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Gives the WebView focus on touch down or up when it lacks it. Returning false in every
		// case passes the event on to the WebView's own handling.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
						return false;
					}
				default:
					break;
				}
				return false;
			}
		});
	}

	public class CustomChromeClient extends WebChromeClient{

		private Context context;
		public CustomChromeClient(Context context) {
			this.context = context;
		}

		// 노티
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(view.getContext())
					.setTitle("알 림")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
								DialogInterface dialog,
								int which) {
								result.confirm();
							}
						})
					.setCancelable(false)
					.create()
					.show();
			return true;
		}

		/**
		 * Left empty, so a page's request to show a fullscreen custom view displays nothing.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation,
									 CustomViewCallback callback) {

		}
		@Override
		public void onHideCustomView() {
		}

		// 확인 취소 다이얼로그
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   final JsResult result) {

			// OK maps to confirm, so JavaScript confirm returns true, and Cancel maps to cancel,
			// so it returns false. Back-key dismissal is disabled, so the user must pick one of
			// the two.
			new AlertDialog.Builder(view.getContext())
				.setTitle("알 림")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								result.confirm();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								result.cancel();
							}
						})
				.setCancelable(false)
				.create()
				.show();

			return true;
		}

	}

	private class CustomWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// For "webview" the URL is loaded into this same view and true is returned, so the
			// WebView does not load it a second time. The other openType values hand the URL to
			// external activities.
			boolean isPass = false;
			try {
				Log.e(logTag,"## shouldOverrideUrlLoading ## "+ url);
				if (openType.equals("appstore") || openType.equals("market")) {
					Intent intent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
					isPass = true;
				} else if (openType.equals("tvingapp")) {
					Intent intent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse(url));
					view.getContext().startActivity(intent);
					isPass = true;
				} else if (openType.equals("call")) {
					String teladdr = url.replaceAll("/", "");
					Intent intent = new Intent(
							"android.intent.action.DIAL",
							Uri.parse(teladdr));
					view.getContext().startActivity(intent);
					isPass = true;
				} else if (openType.equals("webbrowser") || openType.equals("down") || openType.equals("twitter") || openType.equals("facebook") || openType.equals("event") || openType.equals("chrome")){
					Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
					view.getContext().startActivity(intent);
				} else if (openType.equals("webview") || openType.equals("") || openType == null) {
					if (isWebUrl(url)) {
						view.loadUrl(url);
					}
				}

				// tel: and sms: links open the dialer or the messaging app and then clear the
				// whole view tree, which leaves the activity empty.
				if (url.startsWith("tel:")) {
					String teladdr = url.replaceAll("/", "");
					Intent intent = new Intent(
							"android.intent.action.DIAL",
							Uri.parse(teladdr));
					view.getContext().startActivity(intent);
					frameLayout.removeAllViews();
				}else if(url.startsWith("sms:")){
					final Intent intent = new Intent(
							"android.intent.action.SENDTO",
							Uri.parse(url));
					view.getContext().startActivity(intent);
					frameLayout.removeAllViews();
				} else if (url.startsWith("sms:")) {
					final Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
					view.getContext().startActivity(intent);
					frameLayout.removeAllViews();
				}
				// Set to true whenever the branches above did not throw, so the WebView never
				// loads a clicked link by itself. If an exception occurs, such as no activity
				// handling the intent, isPass keeps its earlier value, which is false unless an
				// openType branch had already finished.
				isPass = true;
			} catch(Exception exception){

			}
			return isPass;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Writes cookies from memory to storage after each page load.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onReceivedSslError(WebView view,
									   SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so pages with invalid certificates are not
			// shown.
			handler.cancel();
		}

	}

	/**
	 * A method to set the orientation
	 */
	public void setOrientation(String o) {
		orientation = o;
	}
}

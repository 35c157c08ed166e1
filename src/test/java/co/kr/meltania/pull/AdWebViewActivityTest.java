/*
 * Drives AdWebViewActivity directly from a link intent and inspects its public webView field
 * through Robolectric shadows. The tests cover which URLs load at start, how the WebViewClient
 * routes tapped http, tel and sms links, cancelling on SSL errors, JavaScript alert and confirm
 * shown as dialogs, and loading the link again after recreation. Each test builds its own activity
 * with open().
 */
package co.kr.meltania.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewActivityTest
{
	/**
	 * Robolectric's WebView shadow only records loaded URLs, so no server has to answer this link.
	 */
	private static final String LINK = "http://127.0.0.1/page.html";

	/** Starts the landing page from the intent that the ad notification's tap sends. */
	private ActivityController<AdWebViewActivity> open(String link)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdWebViewActivity.class);
		intent.putExtra("link", link);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setup() runs the activity through create, start, resume and visible, so the link has
		// been handled before the test inspects it.
		return Robolectric.buildActivity(AdWebViewActivity.class, intent).setup();
	}

	@Test
	public void loadsWebLinksOnly()
	{
		assertEquals(LINK, shadowOf(open(LINK).get().webView).getLastLoadedUrl());
		// A file: link leaves nothing loaded, so the recorded URL is null. Each open() call builds
		// a new activity.
		assertNull(shadowOf(open("file:///sdcard/ad.html").get().webView).getLastLoadedUrl());
	}

	@Test
	public void tappedLinksLoadInPlaceOrOpenTheDialerOrMessagingAndSslErrorsCancel()
	{
		AdWebViewActivity activity = open(LINK).get();
		WebView webView = activity.webView;
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// An http(s) link returns true, meaning it is handled, and loads in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1/next.html"));
		assertEquals("https://127.0.0.1/next.html", shadowOf(webView).getLastLoadedUrl());

		// A tel: link starts ACTION_DIAL with the unchanged URI.
		client.shouldOverrideUrlLoading(webView, "tel:02-1234-5678");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02-1234-5678", dial.getDataString());

		client.shouldOverrideUrlLoading(webView, "sms:0212345678");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The sms: link must not load in the WebView, so the last URL is still the https page.
		assertEquals("https://127.0.0.1/next.html", shadowOf(webView).getLastLoadedUrl());

		final boolean[] cancelled = {false};
		// The handler subclass only records cancel(). The SslError argument is null, so the client
		// must cancel without reading it.
		client.onReceivedSslError(webView, new SslErrorHandler()
		{
			@Override
			public void cancel()
			{
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void javaScriptAlertAndConfirmBecomeDialogs()
	{
		WebView webView = open(LINK).get().webView;
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

		// No-op receivers: the test reads the outcome from JsResult itself.
		JsResult alert = new JsResult(result -> { });
		chrome.onJsAlert(webView, LINK, "Hello", alert);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Hello", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click queued on the main looper before checking the result.
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button confirms the alert, so getResult is true.
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(result -> { });
		chrome.onJsConfirm(webView, LINK, "Sure?", confirm);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button on the confirm dialog cancels the JsResult.
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	@Test
	public void recreatedPageLoadsItsLinkAgain()
	{
		ActivityController<AdWebViewActivity> controller = open(LINK);
		// recreate destroys the activity and builds a new one from the same intent. The new
		// webView must load the link again.
		controller.recreate();
		assertEquals(LINK, shadowOf(controller.get().webView).getLastLoadedUrl());
	}
}

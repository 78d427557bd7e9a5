/*
 * Each test builds a fresh, resumed MainActivity in setUp and then drives its WebView through
 * Robolectric's ShadowWebView. The tests call the registered WebViewClient callbacks, push fake
 * history entries, click the tab-bar buttons, send key events, or run the lifecycle on to destroy.
 * Shadow counters show goBack, reload and destroy. Calls the shadow does not count, such as
 * stopLoading, are seen by wrapping the WebView's private provider in a proxy. Tests that may post
 * work to the main looper idle it before reading view state.
 */
package jp.lanbelix.Viewer;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so the destroy tests can carry on the lifecycle from the resumed state that setup()
	 * leaves.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private ShadowWebView shadow;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView1);
		shadow = shadowOf(webView);
	}

	/** Wraps the WebView's provider to record the names of the calls that reach it. */
	private List<String> recordProviderCalls() throws Exception {
		// The provider is read and replaced by reflection on a private field, because the shadow
		// keeps no record of stopLoading.
		Field field = WebView.class.getDeclaredField("mProvider");
		field.setAccessible(true);
		Object provider = field.get(webView);
		List<String> calls = new ArrayList<>();
		// The proxy logs each method name and forwards the call to the old provider with the same
		// arguments, so the WebView still behaves as before. Only calls made after wrapping are
		// logged, so call this just before the action under test.
		field.set(webView, Proxy.newProxyInstance(field.getType().getClassLoader(), new Class<?>[] { field.getType() },
				(proxy, method, args) -> {
					calls.add(method.getName());
					return method.invoke(provider, args);
				}));
		return calls;
	}

	private String text(int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsTopPageWithTabBar() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(activity.getString(R.string.url_top), shadow.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals("Back Stop Reload", text(R.id.btn_back) + " " + text(R.id.btn_stop) + " " + text(R.id.btn_reload));
	}

	@Test
	public void spinnerShowsWhilePageLoads() {
		View spinner = activity.findViewById(R.id.progressbar_large);
		// Idling the main looper after each callback runs any work the client posted, so the
		// spinner is checked after that work has run: VISIBLE once loading starts, GONE once it
		// finishes.
		shadow.getWebViewClient().onPageStarted(webView, shadow.getLastLoadedUrl(), null);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void backButtonGoesBackOnlyWithHistory() {
		activity.findViewById(R.id.btn_back).performClick();
		// With no history the click must not call goBack. After two entries are pushed, one step
		// back exists, so one click makes the count 1.
		assertEquals(0, shadow.getGoBackInvocations());
		shadow.pushEntryToHistory("/a");
		shadow.pushEntryToHistory("/b");
		activity.findViewById(R.id.btn_back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
	}

	@Test
	public void stopButtonStopsLoading() throws Exception {
		List<String> calls = recordProviderCalls();
		activity.findViewById(R.id.btn_stop).performClick();
		assertTrue(calls.contains("stopLoading"));
	}

	@Test
	public void reloadButtonReloads() {
		activity.findViewById(R.id.btn_reload).performClick();
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void backKeyGoesBackAndIsAlwaysConsumed() {
		KeyEvent back = new KeyEvent(ACTION_DOWN, KEYCODE_BACK);
		// The back key counts as consumed even when there is no history, and the activity must not
		// start finishing. Other keys, such as A, return false.
		assertTrue(activity.onKeyDown(KEYCODE_BACK, back));
		assertEquals(0, shadow.getGoBackInvocations());
		shadow.pushEntryToHistory("/a");
		shadow.pushEntryToHistory("/b");
		assertTrue(activity.onKeyDown(KEYCODE_BACK, back));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		assertFalse(activity.onKeyDown(KEYCODE_A, new KeyEvent(ACTION_DOWN, KEYCODE_A)));
	}

	@Test
	public void destroyStopsDetachesAndDestroysWebView() throws Exception {
		// A chrome client is set first, so a null afterwards shows destroy cleared it and that it
		// was not just unset.
		webView.setWebChromeClient(new WebChromeClient());
		List<String> calls = recordProviderCalls();
		controller.pause().stop().destroy();
		assertTrue(calls.contains("stopLoading"));
		assertNull(shadow.getWebViewClient());
		assertNull(shadow.getWebChromeClient());
		assertTrue(shadow.wasDestroyCalled());
	}

	@Test
	public void destroyDropsQueuedSpinnerMessage() throws Exception {
		Field field = MainActivity.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		// The page-start callback runs with no idle, so anything it posts is still queued when the
		// activity is destroyed.
		shadow.getWebViewClient().onPageStarted(webView, shadow.getLastLoadedUrl(), null);
		controller.pause().stop().destroy();
		// After destroy, the handler read from the private field must hold no pending messages or
		// callbacks.
		assertFalse(((Handler) field.get(activity)).hasMessagesOrCallbacks());
		shadowOf(getMainLooper()).idle();
	}
}

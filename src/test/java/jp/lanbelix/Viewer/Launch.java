/*
 * Finds the app's launcher activity by resolving a MAIN/LAUNCHER intent, runs it up to the visible
 * state, and prints the WebView's last loaded URL, its JavaScript setting, the spinner's
 * visibility and the three button labels; nothing is asserted, so the run only reports.
 */
package jp.lanbelix.Viewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's launcher activity under Robolectric and prints what its screen holds. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		// Setting the package limits resolution to this app's own launcher entry.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// Running through resume and visible makes the printed views show the state a user sees
		// just after launch.
		Activity activity = Robolectric.buildActivity(cls, intent).create().start().resume().visible().get();

		WebView webView = activity.findViewById(R.id.webView1);
		System.out.println("Launched " + cls.getName());
		// The URL comes from Robolectric's shadow, which records load calls.
		System.out.println("WebView URL: " + shadowOf(webView).getLastLoadedUrl());
		System.out.println("JavaScript: " + (webView.getSettings().getJavaScriptEnabled() ? "on" : "off"));
		System.out.println("Spinner: " + (activity.findViewById(R.id.progressbar_large).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		for (int id : new int[] { R.id.btn_back, R.id.btn_stop, R.id.btn_reload }) {
			System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
		}
	}
}

/*
 * Launches whichever activity the manifest marks as the launcher, with the picture server serving
 * stubs/pictures. It then waits until the first row's thumbnails have loaded and prints the title,
 * each menu row, each row's picture sizes and the cache text.
 */
package com.jalsatix.tiantianwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Not a test: starts the app in Robolectric, its host here, on the sample pictures in stubs/,
 * and prints what the screen shows. Run it with the README's start command.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		startServer(new File("stubs/pictures"));
		connectWifi();
		// The launch intent comes from the package manager, so the started activity follows the
		// manifest rather than a class named here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.techan_xListView);
		// The last child is not read as a row, so more than one child is needed before row 0
		// exists.
		waitFor(() -> list.getChildCount() > 1 && pictures(list.getChildAt(0)).indexOf("…") < 0);

		System.out.println("title: " + text(activity, R.id.tv_content_title));
		ListView menu = (ListView) activity.findViewById(R.id.lv_left_menu);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			System.out.println("menu: " + text(menu.getAdapter().getView(i, null, menu), R.id.tv_type));
		}
		// The loop stops before the last child, matching the wait above.
		for (int i = 0; i < list.getChildCount() - 1; i++) {
			System.out.println("thumbnails: " + pictures(list.getChildAt(i)));
		}
		System.out.println("image cache: " + text(activity, R.id.tv_show_cache));
	}

	/**
	 * Takes either an activity or a view, because menu rows come from getView and are never
	 * attached to the activity.
	 */
	private static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Each picture of a row as its size, or … while it still shows the placeholder. */
	private static String pictures(View row) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
			ImageView image = (ImageView) ((ViewGroup) row).getChildAt(i);
			// Every child of a row must be an ImageView holding a BitmapDrawable; any other view
			// or drawable throws ClassCastException.
			Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
			// The placeholder is told by its resource id photo_default. A row with one loaded
			// 480x800 picture and one placeholder prints "480x800 …".
			line.append(shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.photo_default
					? "…" : bitmap.getWidth() + "x" + bitmap.getHeight()).append(' ');
		}
		// Trimming drops the space left after the last entry.
		return line.toString().trim();
	}
}

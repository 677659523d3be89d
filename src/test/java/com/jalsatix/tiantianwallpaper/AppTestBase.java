/*
 * Shared set-up for Robolectric tests of the app. Before each test the DBHelper singleton is
 * cleared. startServer writes small generated PNGs and serves them through PictureServer, with the
 * JVM's http proxy pointed at it, and connect fakes the connectivity state. Helpers then open the
 * gallery, tap thumbnails and follow started intents. They also step the main looper while pool
 * and AsyncTask work runs, either freely through waitFor or held back and then released in order.
 */
package com.jalsatix.tiantianwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalsatix.tiantianwallpaper.db.DBHelper;
import com.jalsatix.tiantianwallpaper.fragments.ImageAdapter;
import com.jalsatix.tiantianwallpaper.fragments.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.PictureServer;

/** Starts the picture server stand-in on pictures it makes, and plays the phone's network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected HttpServer server;

	@Before
	public void resetDatabaseHelper() throws Exception {
		// DBHelper keeps the first context it is given; each test has a new application
		Field field = DBHelper.class.getDeclaredField("dbHelper");
		field.setAccessible(true);
		// Setting the static field to null lets the next getInstance build a helper on this test's
		// application.
		field.set(null, null);
	}

	@After
	public void stopServer() {
		if (server != null) {
			// With a zero delay, exchanges in progress are not waited for.
			server.stop(0);
		}
	}

	/** Serves counts[i] pictures in category i + 1, through the JVM's proxy setting. */
	protected void startServer(int... counts) throws Exception {
		File folder = Files.createTempDirectory("pictures").toFile();
		for (int c = 0; c < counts.length; c++) {
			// Folders are numbered from 1, so counts[0] becomes category 1, matching pictureUrl.
			new File(folder, String.valueOf(c + 1)).mkdirs();
			for (int i = 0; i < counts[c]; i++) {
				BufferedImage image = new BufferedImage(6, 10, BufferedImage.TYPE_INT_RGB);
				// Only pixel (0, 0) varies, so each file's bytes differ; for example, category 2
				// picture 3 gets (40, 21, 200), and the rest stays black.
				image.setRGB(0, 0, new Color(c * 40, i * 7 % 256, 200).getRGB());
				ImageIO.write(image, "png", new File(folder, (c + 1) + "/" + (100 + i) + ".png"));
			}
		}
		startServer(folder);
	}

	protected void startServer(File folder) throws Exception {
		server = PictureServer.start(folder, 0);
		// HttpURLConnection sends plain http requests for any host to this proxy, so addresses
		// like pictureUrl's reach the local server and the host is never looked up.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 was asked for, so the real port is read from the bound address.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** What the system does when the network changes: the active network, the sticky broadcast. */
	protected void connect(int type, String typeName) {
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo network = null;
		if (typeName != null) {
			// A null typeName leaves the active network null, which isNetworkConnected reports as
			// offline.
			network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
					true, NetworkInfo.State.CONNECTED);
			// The type name is set by reflection because newInstance takes none.
			ReflectionHelpers.setField(network, "mTypeName", typeName);
		}
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(network);
		// The broadcast is sticky, so receivers registered after this call still get the last
		// state.
		context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	protected void connectWifi() {
		connect(ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	/** The gallery on Wi-Fi, once its first page has loaded. */
	protected MainActivity startGallery() throws Exception {
		// The network is connected before the activity is built, so it is already up when setup
		// runs create, start and resume.
		connectWifi();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> galleryAdapter(activity).getCount() > 0);
		return activity;
	}

	protected ImageAdapter galleryAdapter(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.techan_xListView);
		// XListView adds a footer, so the list's adapter is a HeaderViewListAdapter around the
		// ImageAdapter.
		return (ImageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The address that the stand-in gives the n-th picture of a category. */
	protected static String pictureUrl(int category, int n) {
		// n = 0 gives .../1/100.png, the file that startServer writes for the first picture of
		// category 1.
		return "http://wap.portal.example/pic/" + category + "/" + (100 + n) + ".png";
	}

	/** Taps the picture at a gallery position and opens the screen that the tap starts. */
	protected <T extends Activity> T tapThumbnail(MainActivity gallery, int position,
			Class<T> screen) {
		int[] ids = { R.id.img_first, R.id.img_second, R.id.img_third };
		ImageAdapter adapter = galleryAdapter(gallery);
		// There are three pictures to a row, so position 4 is row 1, second slot.
		adapter.getView(position / 3, null, null).findViewById(ids[position % 3]).performClick();
		return open(gallery, screen);
	}

	/** Builds the activity that the given one started last, from its intent. */
	protected <T extends Activity> T open(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so each started screen can be opened only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the view shows a served picture (6 by 10) in place of its placeholder. */
	protected Bitmap waitForPicture(ImageView view) throws Exception {
		// A width of 6 tells a served picture apart from any placeholder drawable.
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 6);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Holds back the app's AsyncTasks, so that a second can start before the first has ended. */
	protected List<Runnable> holdTasks() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Each AsyncTask's work is added to the list instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held tasks in order, then delivers their results; later tasks run as usual. */
	protected void runHeldTasks(List<Runnable> held) {
		// Main-thread work that is already queued runs before the held background work.
		shadowOf(Looper.getMainLooper()).idle();
		// The default executor is restored before running, so tasks started by the held ones run
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while background work goes on, until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// There is a ten-second limit. Each round advances the looper clock 20 ms to deliver
		// posted results, then sleeps 20 ms of real time so that pool threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}

/*
 * Robolectric tests that drive MainActivity against the local picture server and check its toasts,
 * list contents, menus and image cache. Each test sets up the network and server through inherited
 * helpers before it builds the activity, because the activity acts on the network state while it
 * is being created. Loading runs in the background, so after a click the tests poll with waitFor
 * instead of asserting at once.
 */
package com.jalsatix.tiantianwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsatix.tiantianwallpaper.fragments.ImageAdapter;
import com.jalsatix.tiantianwallpaper.fragments.MainActivity;
import com.jalsatix.tiantianwallpaper.imagechache.FileCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class GalleryTest extends AppTestBase {

	@Test
	public void withoutWifiSaysSoAndLoadsNothing() {
		connect(0, null);
		// The toast is asserted right after setup with no wait, so the no-network case is handled
		// while the activity is created.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("当前网络未连接！"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sv_content_default).getVisibility());
	}

	@Test
	public void wifiLoadsTheFirstPageAndItsThumbnails() throws Exception {
		startServer(20, 3);
		File cached = new FileCache().getFile(pictureUrl(1, 0));
		// The cached file is removed first, so the isFile check below proves that loading the
		// thumbnail wrote it, rather than finding an older copy.
		cached.delete();
		MainActivity activity = startGallery();
		ImageAdapter adapter = galleryAdapter(activity);
		assertEquals(6, adapter.getCount());
		assertEquals("最新", ((TextView) activity.findViewById(R.id.tv_content_title)).getText());
		// getView with no convert view and no parent builds a fresh row, and showing its first
		// image starts the thumbnail load.
		ImageView first = (ImageView) adapter.getView(0, null, null).findViewById(R.id.img_first);
		waitForPicture(first);
		assertTrue(cached.isFile());
	}

	@Test
	public void theFooterLoadsTheNextPageUntilThereIsNone() throws Exception {
		startServer(36);
		// the network comes up again before the first page has come: that page is added once
		List<Runnable> held = holdTasks();
		connectWifi();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		connectWifi();
		// The held tasks run only after the second connectWifi, so a count of 6 and not 12 shows
		// the first page was not appended twice.
		runHeldTasks(held);
		assertEquals(6, galleryAdapter(activity).getCount());
		// A full first page must not raise the no-more toast.
		assertFalse(ShadowToast.showedToast("没有更多图片了！"));
		View footer = activity.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// A tap on the footer appends the next page, taking the count from 6 to 12.
		waitFor(() -> galleryAdapter(activity).getCount() == 12);
		// the progress shows until the list stops loading; then the footer takes a tap again
		View hint = activity.findViewById(R.id.xlistview_footer_hint_textview);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		footer.performClick();
		// This time the next page comes back empty, so the activity raises the no-more toast and
		// hides the footer.
		waitFor(() -> ShadowToast.showedToast("没有更多图片了！"));
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void aServerThatIsDownFailsTheLoad() throws Exception {
		startServer(3);
		// The server stops with no delay before the activity exists, so the first page request
		// fails and the activity toasts the load failure.
		server.stop(0);
		connectWifi();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowToast.showedToast("加载失败！"));
	}

	@Test
	public void aMenuRowLoadsThatCategoryAndShowsTheContent() throws Exception {
		startServer(3, 6);
		MainActivity activity = startGallery();
		ImageButton more = (ImageButton) activity.findViewById(R.id.img_more);
		more.performClick();
		waitFor(() -> activity.findViewById(R.id.menu_frame).getVisibility() == View.VISIBLE);
		// The shadow's resource id tells which drawable the button now shows, the selected icon
		// while the menu is open.
		assertEquals(R.drawable.img_more_selected, shadowOf(more.getDrawable()).getCreatedFromResId());
		// the open menus leave the top bar and its two buttons uncovered
		assertTrue(activity.findViewById(R.id.menu_frame).getTop() >= more.getBottom());
		more.performClick();
		waitFor(() -> activity.findViewById(R.id.menu_frame).getVisibility() == View.GONE);
		assertEquals(R.drawable.img_more, shadowOf(more.getDrawable()).getCreatedFromResId());
		// The third click opens the menu again, so that the settings button below is tested with
		// that menu showing.
		more.performClick();

		activity.findViewById(R.id.img_setting).performClick();
		waitFor(() -> activity.findViewById(R.id.right_frame).getVisibility() == View.VISIBLE);
		assertTrue(activity.findViewById(R.id.right_frame).getTop() >= more.getBottom());
		// Opening the settings frame hides the menu frame, so only one of the two is shown at a
		// time.
		assertEquals(View.GONE, activity.findViewById(R.id.menu_frame).getVisibility());

		ListView menu = (ListView) activity.findViewById(R.id.lv_left_menu);
		// Picking a menu row loads its category, closes the right frame and resets the more icon,
		// as the asserts below check.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 0);
		waitFor(() -> galleryAdapter(activity).getCount() == 2);
		assertEquals("小清新", ((TextView) activity.findViewById(R.id.tv_content_title)).getText());
		assertEquals(View.GONE, activity.findViewById(R.id.right_frame).getVisibility());
		assertEquals(R.drawable.img_more, shadowOf(more.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void clearingTheCacheShowsTheSizeAfterClearing() throws Exception {
		startServer(3);
		MainActivity activity = startGallery();
		ImageAdapter adapter = galleryAdapter(activity);
		ImageView first = (ImageView) adapter.getView(0, null, null).findViewById(R.id.img_first);
		waitForPicture(first);
		// After one thumbnail has loaded, the memory cache reports a size above zero, which the
		// wait below compares against.
		long loaded = adapter.cacheMgr.getMemoryCache().getChacheSize();
		assertTrue(loaded > 0);
		// with the files and the server gone, the rows can't load their pictures again
		server.stop(0);
		for (int i = 0; i < 3; i++) {
			adapter.cacheMgr.getPlacardFileCache().getFile(pictureUrl(1, i)).delete();
		}

		// This row clears the caches, and the memory cache size must drop below the loaded value
		// before the text is read.
		activity.findViewById(R.id.rl_left_first).performClick();
		waitFor(() -> adapter.cacheMgr.getMemoryCache().getChacheSize() < loaded);
		TextView size = (TextView) activity.findViewById(R.id.tv_show_cache);
		// formatFileSize gives the text for the activity's locale, so the check holds whatever
		// unit it prints for zero bytes.
		assertEquals(Formatter.formatFileSize(activity, 0), size.getText().toString());
	}
}

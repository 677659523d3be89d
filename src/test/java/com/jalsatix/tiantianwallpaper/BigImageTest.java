/*
 * Tests the big picture screen reached by tapping gallery thumbnails. It covers the title and
 * one-based counter, toggling the bars, paging that fetches the next page of 18, collecting,
 * setting the wallpaper and lock screen, and leaving without a server. Each test serves one
 * category and opens the screen through AppTestBase, so the pictures are those of category 1.
 */
package com.jalsatix.tiantianwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.tiantianwallpaper.bean.CollectionImage;
import com.jalsatix.tiantianwallpaper.db.DBHelper;
import com.jalsatix.tiantianwallpaper.imagechache.FileCache;
import com.jalsatix.tiantianwallpaper.fragments.MainActivity;
import com.jalsatix.tiantianwallpaper.fragments.ShowBigImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

public class BigImageTest extends AppTestBase {

	/**
	 * The gallery loads its first page on Wi-Fi before the tap, so the position must lie within
	 * the loaded pictures.
	 */
	private ShowBigImageActivity openPicture(int position) throws Exception {
		MainActivity gallery = startGallery();
		return tapThumbnail(gallery, position, ShowBigImageActivity.class);
	}

	private static String text(ShowBigImageActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The pager's picture at a position, once it shows its loaded bitmap. */
	private ImageView loadedPicture(ShowBigImageActivity activity, int position) throws Exception {
		// Reads the screen's private imageViewList field by reflection.
		List<ImageView> pictures = ReflectionHelpers.getField(activity, "imageViewList");
		ImageView picture = pictures.get(position);
		waitForPicture(picture);
		return picture;
	}

	@Test
	public void showsTheTappedPictureWithTitleAndCounterAndTapTogglesTheBars() throws Exception {
		startServer(20);
		ShowBigImageActivity activity = openPicture(4);
		assertEquals("最新", text(activity, R.id.tv_title_show));
		// Position 4 shows as 5 of the 20 served pictures.
		assertEquals("5/20", text(activity, R.id.tv_show_sort));
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.big_viewpager)).getCurrentItem());

		// The first tap hides both bars and the second shows them again.
		loadedPicture(activity, 4).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_show_top).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_show_setting).getVisibility());
		loadedPicture(activity, 4).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_show_top).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_show_setting).getVisibility());
	}

	@Test
	public void theLastLoadedPictureFetchesTheNextPageOnceAndNoneAfterLeaving() throws Exception {
		startServer(40);
		ShowBigImageActivity activity = openPicture(0);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.big_viewpager);
		// 40 pictures are served, but only the first page of 18 is loaded.
		assertEquals(18, pager.getAdapter().getCount());
		// the last picture is reached again before its page has come
		List<Runnable> held = holdTasks();
		// Reaching 17, the last loaded picture, starts a page request; moving to 16 and back to 17
		// while that request is held must not add a second page.
		pager.setCurrentItem(17);
		pager.setCurrentItem(16);
		pager.setCurrentItem(17);
		runHeldTasks(held);
		// 36 = 18 + 18, so the page was appended once; the counter still counts all 40.
		assertEquals(36, pager.getAdapter().getCount());
		assertEquals("18/40", text(activity, R.id.tv_show_sort));
		pager.setCurrentItem(35);
		// The third page holds the remaining 40 - 36 = 4 pictures.
		waitFor(() -> pager.getAdapter().getCount() == 40);

		// the screen is gone before the next page comes
		held = holdTasks();
		pager.setCurrentItem(39);
		// Lets the move to 39 start its request before the screen is destroyed; the test passes if
		// delivering that result after destroy throws nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.destroy();
		runHeldTasks(held);
	}

	@Test
	public void collectingStoresThePictureAndCancellingRemovesIt() throws Exception {
		startServer(3);
		// picture 0, built beside the shown picture 1, is collected and picture 1 is not
		CollectionImage first = new CollectionImage();
		first.setImageBigUrl(pictureUrl(1, 0));
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertImage(first);
		ShowBigImageActivity activity = openPicture(1);
		TextView collect = (TextView) activity.findViewById(R.id.tv_show_set_collection);
		// Picture 1 is not yet in the table, so the button offers to collect it.
		assertEquals("加入收藏", collect.getText().toString());
		collect.performClick();
		assertEquals("取消收藏", collect.getText().toString());
		// Index 1, because picture 0 was inserted first.
		assertEquals(pictureUrl(1, 1), DBHelper.getInstance(activity).selectAllImage().get(1)
				.getImageBigUrl());

		collect.performClick();
		assertEquals("加入收藏", collect.getText().toString());
		List<CollectionImage> left = DBHelper.getInstance(activity).selectAllImage();
		assertEquals(1, left.size());
		// Cancelling removed only picture 1's row.
		assertEquals(pictureUrl(1, 0), left.get(0).getImageBigUrl());
	}

	@Test
	public void setAsWallpaperGivesTheLoadedPictureToTheSystem() throws Exception {
		startServer(3);
		ShowBigImageActivity activity = openPicture(2);
		ImageView picture = loadedPicture(activity, 2);
		activity.findViewById(R.id.tv_show_set_wall_img).performClick();
		assertTrue(ShadowToast.showedToast("设置壁纸成功！"));
		// assertSame checks that the very bitmap shown in the pager is handed to WallpaperManager.
		assertSame(((BitmapDrawable) picture.getDrawable()).getBitmap(),
				shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void lockScreenElsewhereThanMeizuOrSamsungAsksTheSystemToSetTheCachedFile()
			throws Exception {
		startServer(3);
		ShowBigImageActivity activity = openPicture(0);
		loadedPicture(activity, 0);
		activity.findViewById(R.id.tv_show_set_lock_img).performClick();
		Intent[] chooser = new Intent[1];
		// The chooser is polled for because it is started only after background work.
		waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent attach = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The file must already be in the file cache, under the name FileCache derives from the
		// url.
		File cached = new FileCache().getFile(pictureUrl(1, 0));
		assertTrue(cached.isFile());
		assertEquals(Uri.fromFile(cached), attach.getData());
		assertEquals("image/png", attach.getType());
	}

	@Test
	public void withTheServerGoneTheScreenStillOpensAndGoesBackToTheGallery() throws Exception {
		startServer(3);
		MainActivity gallery = startGallery();
		// The server is stopped once the first page has loaded; the screen must still open and its
		// back button must still work.
		server.stop(0);
		ShowBigImageActivity activity = tapThumbnail(gallery, 0, ShowBigImageActivity.class);
		activity.findViewById(R.id.iv_collection_back).performClick();
		// Back starts the gallery again and finishes this screen.
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}

/*
 * Tests the collection grid and the collected-picture screen, filling the collection table
 * directly through DBHelper with category 1 addresses. They cover opening the grid from the
 * gallery, the empty notice, and edit mode with single and select-all marks. They also cover
 * confirmed deletion, the back key, the circular big picture pager with wallpaper and lock screen,
 * a brand-specific lock screen path, and the table's update, delete and upgrade. Tests that never
 * show a picture do not start a server.
 */
package com.jalsatix.tiantianwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatix.tiantianwallpaper.bean.CollectionImage;
import com.jalsatix.tiantianwallpaper.db.DBHelper;
import com.jalsatix.tiantianwallpaper.fragments.MainActivity;
import com.jalsatix.tiantianwallpaper.fragments.MyCollectionActivity;
import com.jalsatix.tiantianwallpaper.fragments.ShowCollectionBigImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class CollectionTest extends AppTestBase {

	/** Collects the first pictures of category 1, as the big picture screen does. */
	private void collect(int count) {
		// Inserts in order, so row i is picture i; calling this twice stores duplicate addresses.
		for (int i = 0; i < count; i++) {
			CollectionImage image = new CollectionImage();
			image.setImageBigUrl(pictureUrl(1, i));
			DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertImage(image);
		}
	}

	private MyCollectionActivity openCollection() {
		return Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
	}

	/**
	 * Returns the mark's drawable resource id, or 0 when the mark is hidden, so that assertions
	 * compare resource ids.
	 */
	private static int selectionMark(MyCollectionActivity activity, int position) {
		GridView grid = (GridView) activity.findViewById(R.id.gv_collection);
		ImageView mark = (ImageView) grid.getAdapter().getView(position, null, grid)
				.findViewById(R.id.iv_item_selecte);
		return mark.getVisibility() == View.VISIBLE ? shadowOf(mark.getDrawable())
				.getCreatedFromResId() : 0;
	}

	private static int checkbox(MyCollectionActivity activity) {
		// The select-all box shows its state through its background resource.
		return shadowOf(activity.findViewById(R.id.iv_collection_checkbox).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void theGalleryOpensTheCollectionGridAndItsButtonGoesBack() throws Exception {
		startServer(3);
		collect(2);
		MainActivity gallery = startGallery();
		gallery.findViewById(R.id.ll_content_bottom_collection).performClick();
		MyCollectionActivity activity = open(gallery, MyCollectionActivity.class);
		GridView grid = (GridView) activity.findViewById(R.id.gv_collection);
		// Two rows were collected, so there are two cells and the empty notice is hidden.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_collection).getVisibility());
		ImageView first = (ImageView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.iv_gridview_item);
		// The first cell's picture is fetched from the server.
		waitForPicture(first);

		// The bottom library button opens the gallery and finishes the collection screen.
		activity.findViewById(R.id.ll_collection_bottom_ku).performClick();
		open(activity, MainActivity.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyCollectionSaysSo() {
		MyCollectionActivity activity = openCollection();
		// With no rows and no server, only the empty notice is checked.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_collection).getVisibility());
	}

	@Test
	public void editSelectsOneOrAllAndDeletesAfterConfirming() {
		collect(3);
		MyCollectionActivity activity = openCollection();
		TextView edit = (TextView) activity.findViewById(R.id.tv_collection_edit);
		edit.performClick();
		// Edit mode shows the bottom edit bar, with every cell unmarked.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_collection_bottom_edit).getVisibility());
		assertEquals(R.drawable.iv_not_selected, selectionMark(activity, 0));

		GridView grid = (GridView) activity.findViewById(R.id.gv_collection);
		// In edit mode, a grid click toggles only that cell.
		grid.performItemClick(null, 1, 0);
		assertEquals(R.drawable.iv_selected_sigle, selectionMark(activity, 1));
		assertEquals(R.drawable.iv_not_selected, selectionMark(activity, 0));

		View selectAll = activity.findViewById(R.id.ll_collection_bottom_selecte);
		// Select-all marks every cell and its box; a second tap clears them all, including cell 1,
		// which was marked earlier.
		selectAll.performClick();
		assertEquals(R.drawable.iv_checkbox_selected_all, checkbox(activity));
		assertEquals(R.drawable.iv_selected_sigle, selectionMark(activity, 0));
		selectAll.performClick();
		assertEquals(R.drawable.iv_checkbox_normal, checkbox(activity));
		assertEquals(R.drawable.iv_not_selected, selectionMark(activity, 1));

		grid.performItemClick(null, 2, 0);
		activity.findViewById(R.id.ll_collection_bottom_delete).performClick();
		// Deletion waits for the dialog; the looper is run after confirming so that the result
		// reaches the grid.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<CollectionImage> left = DBHelper.getInstance(activity).selectAllImage();
		assertEquals(2, left.size());
		// Picture 2 was deleted, so pictures 0 and 1 are left, and the screen leaves edit mode.
		assertEquals(pictureUrl(1, 1), left.get(1).getImageBigUrl());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("编辑", edit.getText().toString());
	}

	@Test
	public void deleteWithNothingSelectedSaysSoAndDeletesNothing() {
		collect(1);
		MyCollectionActivity activity = openCollection();
		activity.findViewById(R.id.tv_collection_edit).performClick();
		activity.findViewById(R.id.ll_collection_bottom_delete).performClick();
		// With nothing selected, a toast appears instead of the dialog and the row stays.
		assertTrue(ShadowToast.showedToast("亲，您还木有选择图片勒！"));
		assertEquals(1, DBHelper.getInstance(activity).selectAllImage().size());
	}

	@Test
	public void theBackKeyLeavesEditModeBeforeTheScreen() {
		collect(1);
		MyCollectionActivity activity = openCollection();
		activity.findViewById(R.id.tv_collection_edit).performClick();
		// The first back only ends edit mode; the second closes the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("编辑", ((TextView) activity.findViewById(R.id.tv_collection_edit)).getText().toString());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	private ShowCollectionBigImageActivity openCollectedPicture(int position) {
		MyCollectionActivity collection = openCollection();
		GridView grid = (GridView) collection.findViewById(R.id.gv_collection);
		// Outside edit mode, a grid click opens the big picture screen at that position.
		grid.performItemClick(null, position, 0);
		return open(collection, ShowCollectionBigImageActivity.class);
	}

	@Test
	public void aCollectedPictureGoesRoundAndSetsTheWallpaper() throws Exception {
		startServer(3);
		collect(3);
		ShowCollectionBigImageActivity activity = openCollectedPicture(0);
		TextView counter = (TextView) activity.findViewById(R.id.tv_show_sort_collection);
		assertEquals("1/3", counter.getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_show_big_collection);
		// One step back from the first picture shows the last one, so the pager wraps around.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
		assertEquals("3/3", counter.getText().toString());

		List<ImageView> pictures = ReflectionHelpers.getField(activity, "imageViewList");
		// Index 2 is the third picture; the test waits for it so that the wallpaper receives a
		// loaded bitmap.
		Bitmap third = waitForPicture(pictures.get(2));
		activity.findViewById(R.id.tv_show_set_wall_img_collection).performClick();
		assertTrue(ShadowToast.showedToast("设置壁纸成功！"));
		assertEquals(third,
				shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// With no brand set, the lock button starts a chooser around an ATTACH_DATA intent for a
		// PNG, with no background wait.
		activity.findViewById(R.id.tv_show_set_lock_img_collection).performClick();
		Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/png", attach.getType());
	}

	@Test
	public void cancellingACollectedPictureRemovesItAndReturnsToTheCollection() {
		collect(2);
		ShowCollectionBigImageActivity activity = openCollectedPicture(1);
		assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_show_sort_collection)).getText().toString());
		// Cancelling removes the shown picture 1 and goes back to the grid.
		activity.findViewById(R.id.tv_show_set_collection_collection).performClick();
		List<CollectionImage> left = DBHelper.getInstance(activity).selectAllImage();
		assertEquals(1, left.size());
		assertEquals(pictureUrl(1, 0), left.get(0).getImageBigUrl());
		open(activity, MyCollectionActivity.class);
	}

	@Test
	public void onASamsungPhoneTheLockScreenButtonOpensTheSamsungGallery() throws Exception {
		// The brand, and a LockScreen activity that accepts image/jpeg attachments, are registered
		// so that the app finds that activity.
		ShadowBuild.setBrand("samsung");
		ComponentName lockScreen = new ComponentName("com.sec.android.gallery3d",
				"com.sec.android.gallery3d.app.LockScreen");
		IntentFilter filter = new IntentFilter(Intent.ACTION_ATTACH_DATA);
		filter.addDataType("image/jpeg");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(lockScreen);
		packages.addIntentFilterForActivity(lockScreen, filter);
		collect(1);
		ShowCollectionBigImageActivity activity = openCollectedPicture(0);
		activity.findViewById(R.id.tv_show_set_lock_img_collection).performClick();
		Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(lockScreen, attach.getComponent());
		assertEquals("image/jpeg", attach.getType());
		assertTrue(ShadowToast.showedToast("三星手机锁屏壁纸设置成功"));
	}

	@Test
	public void theDatabaseUpdatesByIdDeletesEveryCopyByUrlAndUpgradesToAnEmptyTable() {
		collect(2);
		// The rows become picture 0, picture 1, then picture 0 again.
		collect(1);
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		CollectionImage second = db.selectAllImage().get(1);
		second.setImageIsUsing(1);
		// updateImage matches by id and reports one changed row.
		assertEquals(1, db.updateImage(second));
		// deleteImageByUrl removes both copies of picture 0 and returns 2.
		assertEquals(2, db.deleteImageByUrl(pictureUrl(1, 0)));
		List<CollectionImage> left = db.selectAllImage();
		assertEquals(1, left.size());
		assertEquals(second.getImageId(), left.get(0).getImageId());
		assertEquals(1, left.get(0).getImageIsUsing());

		// a new database version starts an empty table that takes new pictures
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		assertTrue(db.selectAllImage().isEmpty());
		collect(1);
		assertEquals(1, db.selectAllImage().size());
	}
}

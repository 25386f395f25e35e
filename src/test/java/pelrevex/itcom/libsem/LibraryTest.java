/*
 * Robolectric tests for the library's BaseActivity and BaseGalleryActivity, run with native
 * graphics so bitmaps are encoded and decoded with real pixels. OverlayActivity supplies an ad
 * unit id, the flashlight's main layout and the OVERLAY layout type, while the gallery tests go
 * through ExampleGalleryActivity, which opens the viewer for a tapped path. Image files are
 * written as PNGs into a per-test temporary folder. open builds the gallery or viewer from an
 * intent made by makeGalleryIntent or makeViewerIntent, keeps its controller for tearDown and
 * idles the main looper so work the activity posted during start has run.
 */
package pelrevex.itcom.libsem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.com.itcom.libsem.R;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	/**
	 * Minimal BaseActivity subclass: it provides the ad unit id, layout and layout type, here
	 * OVERLAY.
	 */
	public static class OverlayActivity extends BaseActivity {
		@Override
		public String interfaceAdUnitId() {
			return "example";
		}

		@Override
		public int interfaceLayoutId() {
			return com.pelmetec.flashlight.R.layout.activity_main;
		}

		@Override
		public LayoutType interfaceLayoutType() {
			return LayoutType.OVERLAY;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Holds the activity the test started last, so tearDown can end it; tests that call tearDown
	 * themselves replace it through open before the test ends.
	 */
	private ActivityController<? extends Activity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private ExampleGalleryActivity open(Intent intent) {
		ActivityController<ExampleGalleryActivity> gallery = Robolectric.buildActivity(ExampleGalleryActivity.class, intent).setup();
		controller = gallery;
		shadowOf(Looper.getMainLooper()).idle();
		return gallery.get();
	}

	private Bitmap image(int width) {
		// A solid red bitmap 40 px high; the width varies per test, so the decoded width shows
		// which image was loaded and at what scale.
		Bitmap bitmap = Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	private File imageFile(String name, int width) throws Exception {
		File file = new File(folder.getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the decoded file keeps the exact width.
			image(width).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void overlayLayoutKeepsFullSizeAndBannerToggles() {
		ActivityController<OverlayActivity> overlay = Robolectric.buildActivity(OverlayActivity.class).setup();
		controller = overlay;
		OverlayActivity activity = overlay.get();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.maincontent).getLayoutParams();
		// With OVERLAY the main content gets no bottom margin, unlike MainActivity where it equals
		// the banner height, so the banner lies over the content.
		assertEquals(0, params.bottomMargin);
		assertNotNull(activity.findViewById(com.pelmetec.flashlight.R.id.fragmentLayout));
		View banner = ((FrameLayout) activity.findViewById(R.id.adviewContent)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		// hideBanner makes the banner INVISIBLE rather than GONE, so it keeps its space in the
		// layout.
		activity.hideBanner();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		activity.showBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void galleryShowsFilesOpensTappedAndDeletesOnAccept() throws Exception {
		imageFile("a.png", 40);
		imageFile("b.png", 40);
		imageFile("c.png", 40);
		// The intent carries the folder path; a plain Activity serves as the calling context.
		ExampleGalleryActivity gallery = open(BaseGalleryActivity.makeGalleryIntent(Robolectric.setupActivity(Activity.class), ExampleGalleryActivity.class, folder.getRoot().getPath()));
		GridView grid = gallery.findViewById(R.id.gridView1);
		// In gallery mode the single-image view is gone and the grid holds one child per file,
		// three here.
		assertEquals(View.GONE, gallery.findViewById(R.id.imageView).getVisibility());
		assertEquals(3, grid.getChildCount());

		View entry = grid.getChildAt(1);
		// The adapter's items are File objects in the grid's order.
		File file = (File) grid.getAdapter().getItem(1);
		BitmapDrawable thumbnail = (BitmapDrawable) entry.findViewById(R.id.iv_Icon).getBackground();
		// Thumbnails are decoded at a quarter of the width.
		assertEquals(10, thumbnail.getBitmap().getWidth());
		entry.findViewById(R.id.iv_Icon).performClick();
		// Tapping the icon reaches ExampleGalleryActivity.onItemClick, which starts the viewer
		// with the file's path in the "bitmapPath" extra.
		assertEquals(file.getPath(), shadowOf(gallery).getNextStartedActivity().getStringExtra("bitmapPath"));

		entry.findViewById(R.id.iv_Delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Confirm", shadowOf(dialog).getTitle().toString());
		assertEquals(gallery.getString(R.string.no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Declining leaves the file on disk and all three adapter entries in place.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(file.exists());
		assertEquals(3, grid.getAdapter().getCount());

		entry.findViewById(R.id.iv_Delete).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.accept), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Accepting deletes the file from disk and from the adapter, and the grid redraws with two
		// children.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getChildCount());
		assertEquals(2, folder.getRoot().list().length);
		// Ends the first gallery before the second open, which sets the controller that the @After
		// tearDown ends.
		tearDown();

		// A folder that does not exist gives an empty grid.
		gallery = open(BaseGalleryActivity.makeGalleryIntent(gallery, ExampleGalleryActivity.class, new File(folder.getRoot(), "missing").getPath()));
		assertEquals(0, ((GridView) gallery.findViewById(R.id.gridView1)).getAdapter().getCount());
	}

	@Test
	public void viewerShowsBitmapOrFile() throws Exception {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// The bitmap variant carries the image itself in the intent; the viewer hides the grid and
		// shows it at its full width of 60.
		ExampleGalleryActivity viewer = open(BaseGalleryActivity.makeViewerIntent(caller, ExampleGalleryActivity.class, image(60)));
		assertEquals(View.GONE, viewer.findViewById(R.id.gridView1).getVisibility());
		ImageView imageView = viewer.findViewById(R.id.imageView);
		assertEquals(60, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
		tearDown();

		// The path variant decodes the file at its full width of 70, not at the quarter width used
		// for gallery thumbnails.
		viewer = open(BaseGalleryActivity.makeViewerIntent(caller, ExampleGalleryActivity.class, imageFile("d.png", 70).getPath()));
		imageView = viewer.findViewById(R.id.imageView);
		assertEquals(70, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
	}
}

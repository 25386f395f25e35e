package pelrevex.itcom.libsem;

/**
 * The library's example: an app's gallery that opens the tapped file in the viewer.
 */
public class ExampleGalleryActivity extends BaseGalleryActivity {

	@Override
	public void onItemClick(String path) {
		startActivity(makeViewerIntent(this, ExampleGalleryActivity.class, path));
	}
}

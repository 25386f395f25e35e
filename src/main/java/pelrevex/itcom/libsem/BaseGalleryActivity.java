/*
 * Activity that either shows the files of a directory as a grid of thumbnails or shows one image,
 * depending on the extras set by its static intent builders. A "path" extra selects the grid, and
 * each cell can delete its file after a confirmation dialog. A tap on a cell passes that file's
 * path to the subclass through onItemClick. Without "path", a bitmap is decoded from a byte array
 * or from a file and shown alone.
 */
package pelrevex.itcom.libsem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.com.itcom.libsem.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public abstract class BaseGalleryActivity extends Activity {
	
	private static final String DEFAULT_TITLE = "Delete Confirm";
	private static final String DEFAULT_MSG = "Do you really want to delete this item?";
	GridView gvGallery;
	ImageView ivImage;

	public static Intent makeGalleryIntent(Activity activity, Class mClass, String path)
	{
		Intent intent = new Intent(activity, mClass);
		intent.putExtra("path", path);
		return intent;
	}
	
	/**
	 * Compresses the bitmap to JPEG at quality 100 and puts the whole byte array into the intent
	 * extras.
	 */
	public static Intent makeViewerIntent(Activity activity, Class mClass, Bitmap bitmap)
	{
		Intent intent = new Intent(activity, mClass);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		intent.putExtra("bitmapByteArray", baos.toByteArray());
		return intent;
	}
	
	public static Intent makeViewerIntent(Activity activity, Class mClass, String path)
	{
		Intent intent = new Intent(activity, mClass);
		intent.putExtra("bitmapPath", path);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		gvGallery = (GridView) findViewById(R.id.gridView1);
		ivImage = (ImageView) findViewById(R.id.imageView);
		
		// The intent must carry extras, or getExtras() returns null. Each of the three builders
		// adds one key, and a key that is absent reads as null.
		String path = getIntent().getExtras().getString("path");
		byte[] bitmapData = getIntent().getExtras().getByteArray("bitmapByteArray");
		String bitmapPath = getIntent().getExtras().getString("bitmapPath");
		// A "path" extra takes precedence, and any bitmap extras are then ignored.
		if(path != null)
		{
			gvGallery.setVisibility(View.VISIBLE);
			ivImage.setVisibility(View.GONE);
	        File galleryDirectory = new File(path);
	        // listFiles() returns null when the path is not a readable directory; the grid is then
	        // empty.
	        File []files = galleryDirectory.listFiles();
	        ArrayList<File>array = new ArrayList<File>();
	        for(int i =0;files != null && i< files.length;i++)
	        {
	        	array.add(files[i]);
	        }
	        FileAdapter adapter = new FileAdapter(this,array);
	        gvGallery.setAdapter(adapter);
		}
		else
		{
			gvGallery.setVisibility(View.GONE);
			ivImage.setVisibility(View.VISIBLE);
			
			Bitmap bitmap = null;
			
			if(bitmapData != null)
			{
				bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
			}
			
			// When both extras are present, the file wins because it is decoded last. When neither
			// is present, the bitmap stays null and the image view shows nothing.
			if(bitmapPath != null)
			{
				bitmap = BitmapFactory.decodeFile(bitmapPath);
			}
			
			ivImage.setImageBitmap(bitmap);
		}
		
		
		
	}
	
	
	/**
	 * Adapter that keeps the file list and removes entries from it when their delete button is
	 * confirmed.
	 */
	class FileAdapter extends BaseAdapter
	{

		Context context;
		ArrayList<File> array;
		public FileAdapter(Context context,ArrayList<File> array)
		{
			options = new BitmapFactory.Options();
	        // Decodes each thumbnail at a quarter of its width and height; for example, a
	        // 2000x1600 file becomes 500x400, which is one sixteenth of the pixels.
	        options.inSampleSize = 4;
			this.context = context;
			this.array = array;
		}
		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		BitmapFactory.Options options;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.griditem,null);
			ImageView ivIcon = (ImageView)v.findViewById(R.id.iv_Icon);
		
			Bitmap backgroundBitmap = BitmapFactory.decodeFile(array.get(position).getPath(),options);
			ivIcon.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
			
			ImageView ivDelete = (ImageView)v.findViewById(R.id.iv_Delete);
			// The position is stored on the delete button so that its click handler can read it
			// back.
			ivDelete.setTag(position);
			
			ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final int position = (Integer)v.getTag();
					
					
					AlertDialog.Builder ab = new AlertDialog.Builder(context);
					ab.setTitle(DEFAULT_TITLE);
					ab.setMessage(DEFAULT_MSG);
					
					ab.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// The file on disk is deleted first, then its entry is removed from
							// the list. Invalidating the data set makes the grid rebuild every
							// cell, which refreshes the positions stored on the buttons.
							array.get(position).delete();
							array.remove(position);
							FileAdapter.this.notifyDataSetInvalidated();
						}
					});
					
					// A null listener means "no" only closes the dialog.
					ab.setNegativeButton(R.string.no, null);
					ab.show();
				}
			});
			
			ivIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Uses the position captured when this cell was built.
					onItemClick(array.get(position).getPath());
				}
			});
			return v;
		}
		
	
	}

	/**
	 * Receives the absolute or relative path of the tapped file, as it was listed from the
	 * directory.
	 */
	public abstract void onItemClick(String path);
}

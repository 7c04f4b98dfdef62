package airquality;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShareHelper {
	
	/**
	 * Last saved screen image. It is null until a save succeeds, and reset to null by a failed
	 * one.
	 */
	private static File imageFile;

	public static void shareImage(Activity activity) throws FileNotFoundException {

		// Without a saved image there is nothing to share, and no chooser is shown.
		if (imageFile!=null){
			//obtem URI de um arquivo
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile);

			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			// Lets the receiving app read the content URI without any storage permission.
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sharingIntent.setType("image/*");
			sharingIntent.setDataAndType(uri, activity.getContentResolver().getType(uri));
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, "Here's the shared image");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// abrir uma caixa de dialogo com opcoes para compartilhar o arquivo
			try {
				activity.startActivity(Intent.createChooser(sharingIntent, "Share Image"));
			} catch (ActivityNotFoundException e) {
				Log.e("", e.getMessage());
			}
		}
	}

	// salva o layout em uma imagem
	public static void saveLayoutAsImage(RelativeLayout layout){
		try{

			layout.setDrawingCacheEnabled(true);
			// The layout must already be measured; with zero size the cache bitmap can be null and
			// the save fails.
			layout.buildDrawingCache(true);

			Bitmap bitmap = layout.getDrawingCache(true);
			//create folder images in app folder
			File folder = new File(layout.getContext().getFilesDir(), "images");
			//cria o diretorio se nao existir
			folder.mkdirs();
			// The same file name is used every time, so each save overwrites the previous image.
			imageFile = new File(folder, "qualisp.jpg");
			//configura imagem
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			// 100 is JPEG's highest quality setting, so compression is lightest.
			int quality = 100;
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			} finally {
				// The stream closes even when compress throws.
				outputStream.close();
			}

			// Frees the cached bitmap once it has been written.
			layout.setDrawingCacheEnabled(false);
			layout.destroyDrawingCache();

		}catch(Exception e){
			// a failed save leaves nothing to share
			imageFile = null;
			Log.i("" , e.getMessage());

		}
	}

}

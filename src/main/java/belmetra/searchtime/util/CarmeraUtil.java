package belmetra.searchtime.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the empty file a camera app writes a photo into. The file lies in the app's external
 * Pictures folder (or the cache folder when there is no external storage), both covered by the
 * FileProvider paths (res/xml/file_paths.xml) under the authority "belmetra.searchtime".
 */
public class CarmeraUtil {
	private final Context context;
	private String imageFilePath;

	public CarmeraUtil(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new empty JPEG file with a time-stamped name and remembers its path.
	 */
	public File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String prefix = "JPEG_" + timeStamp + "_";

		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (storageDir == null || (!storageDir.exists() && !storageDir.mkdirs())) {
			storageDir = context.getCacheDir();
		}
		File image = File.createTempFile(prefix, ".jpg", storageDir);
		imageFilePath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Absolute path of the file made by the last createImageFile, or null before the first.
	 */
	public String getImageFilePath() {
		return imageFilePath;
	}
}

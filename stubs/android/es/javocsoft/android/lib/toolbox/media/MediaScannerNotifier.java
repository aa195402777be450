/*
 * Stand-in for the JavocSoft toolbox's media scanner helper
 * (es.javocsoft.android.lib.toolbox.media): asks the media scanner to scan one file.
 */
package es.javocsoft.android.lib.toolbox.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public class MediaScannerNotifier {

	public MediaScannerNotifier(Context ctx, String path, String mimeType, final boolean verbose) {
		MediaScannerConnection.scanFile(ctx, new String[] { path }, new String[] { mimeType },
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String scannedPath, Uri uri) {
						if (verbose) {
							Log.d("MediaScannerNotifier", "Scanned " + scannedPath + " as " + uri);
						}
					}
				});
	}
}

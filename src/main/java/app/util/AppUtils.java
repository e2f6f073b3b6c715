/*
 * Bundles app-wide helpers around one Context: string tabs and boolean flags in a private
 * SharedPreferences file named "Utilities", two independent progress dialogs, a network check,
 * toasts, alerts and share intents. Preference setters share one Editor and commit each write
 * synchronously, so a getter called afterwards sees the new value. saveViewAsImage renders a
 * laid-out view into the MediaStore and returns its Uri, which shareWithImage can attach; a null
 * Uri from a failed save turns the share into plain text.
 */
package app.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.peltenor.tamil.R;
import net.peltenor.tamil.widgets.ProgressDialog2;

public class AppUtils {
	private Context context;
	private SharedPreferences prefs;
	/**
	 * One editor is reused by every setter, and each setter commits at once, so no writes wait
	 * between calls.
	 */
	private SharedPreferences.Editor editor;
	private ProgressDialog2 dialog;
	/**
	 * Shown by showProgress and closed by dismissProgress; it is separate from dialog, which only
	 * showDialog and dismissDialog use.
	 */
	private final ProgressDialog progressDialog;

	public AppUtils(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("Utilities", Context.MODE_PRIVATE);
		editor = prefs.edit();
		dialog = new ProgressDialog2(context);
		progressDialog = new ProgressDialog(context);
	}

	public void setBookmarkTab(String cat) {
		editor.putString("bookmark_tab", cat);
		editor.commit();
	}

	public String getBookmarkTab() {
		// Returns an empty string until setBookmarkTab has stored a value; the other tab getters
		// follow the same rule.
		return prefs.getString("bookmark_tab", "");
	}

	public void setPhraseCardTab(String item) {
		editor.putString("phrase_card_tab", item);
		editor.commit();
	}

	public String getPhraseCardTab() {
		return prefs.getString("phrase_card_tab", "");
	}

	public void setFlashCardTab(String category) {
		editor.putString("flash_card_tab", category);
		editor.commit();
	}

	public String getFlashCardTab() {
		return prefs.getString("flash_card_tab", "");
	}

	public void setPhraseBookTab(String cat) {
		editor.putString("phrase_book_tab", cat);
		editor.commit();
	}

	/**
	 * The background step does nothing; the task exists so onPreExecute shows the dialog, and
	 * AsyncTask needs execute to be called on the main thread.
	 */
	public void showProgress(final String message) {
		class ShowProgressTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... param) {

				return null;
			}

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage(message);
				progressDialog.show();
				// Neither back nor an outside touch closes it, so dismissProgress is the only way
				// to hide it.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
			}

			@Override
			protected void onPostExecute(String result) {

			}

		}

		new ShowProgressTask().execute();
	}

	/**
	 * Does nothing when the dialog is not showing, so repeated calls have no effect.
	 */
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Checks Wi-Fi, then mobile, then the active network, and returns true at the first connected
	 * one; false means all three were null or disconnected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiInfo != null && wifiInfo.isConnected()) {
			return true;
		}

		NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mobileInfo != null && mobileInfo.isConnected()) {
			return true;
		}

		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		return false;

	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showDialog() {
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * With shareLink set, the store link and the hashtags are appended to msg, each after a single
	 * space.
	 */
	public void shareText(String msg, boolean shareLink) {

		String link = "https://play.google.com/store/apps/details?id=com.example.tamil";
		String hash = "#exampledev,#Tamil";
		if (shareLink)
			msg = msg + " " + link + " " + hash;

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
		context.startActivity(Intent.createChooser(sharingIntent, "Share"));
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; on an exception it logs and
	 * returns whatever was read so far. The bytes are decoded with the platform default charset.
	 */
	public String readStream(InputStream is) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i;
		byte[] buf = new byte[1024];
		try {
			while ((i = is.read(buf)) != -1) {
				bo.write(buf, 0, i);
			}
			bo.close();
			is.close();
		} catch (Exception e) {
			Logger.log(e.toString());
		}
		return bo.toString();
	}

	/**
	 * False until markAppInstalled commits the flag, then true from then on.
	 */
	public boolean isAppFirstInstalled() {
		return prefs.getBoolean("app_first_installed", false);
	}

	public void markAppInstalled() {
		editor.putBoolean("app_first_installed", true);
		editor.commit();
	}

	public void showLongToastAtTop(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		// Places the toast at the top with a 200-pixel vertical offset; showShortToastAtTop does
		// the same.
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();
	}

	public void showShortToastAtTop(String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 200);
		toast.show();
	}

	public void showShortToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The bitmap size comes from the view's current width and height, not from the measure call,
	 * so the view must already be laid out with a non-zero size or createBitmap throws.
	 */
	public Uri saveViewAsImage(View view, String title, ContentResolver cr) {

		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		canvas.drawBitmap(bm, 0, bm.getHeight(), paint);
		view.draw(canvas);
		// Inserts a MediaStore image row with the given title and JPEG type; the returned Uri is
		// the target of the write below.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try {
			OutputStream outstream;
			outstream = cr.openOutputStream(uri);
			// Saves at JPEG quality 80. If the insert or the write fails, no uri is returned.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, outstream);
			outstream.close();
			// After recycle the bitmap cannot be drawn or compressed again.
			bm.recycle();
		} catch (Exception e) {
			System.err.println(e.toString());
			uri = null;
		}
		return uri;
	}

	public void shareWithImage(String msg, Uri uri, boolean shareLink) {

		String link = "https://play.google.com/store/apps/details?id=com.example.tamil";
		String hash = "#exampledev,#Tamil";
		if (shareLink)
			msg = msg + " " + link + " " + hash;
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		String type = "text/plain";

		// A null Uri, as saveViewAsImage returns on failure, gives a text-only share; otherwise
		// the image is attached and the type becomes image/jpeg.
		if (uri != null) {
			share.putExtra(Intent.EXTRA_STREAM, uri);
			type = "image/jpeg";

		}
		share.setType(type);
		share.putExtra(Intent.EXTRA_TEXT, msg);
		context.startActivity(Intent.createChooser(share, "Share"));
	}

	public boolean isBigScreen() {
		// Read from a boolean resource, so the answer follows the resource qualifiers of the
		// current configuration.
		return context.getResources().getBoolean(R.bool.is_big);
	}

	public boolean hasSeenWhatsNew() {
		// Defaults to false, so a different key name would be unset for every user and the notice
		// would count as unseen again.
		return prefs.getBoolean("whatsnew8", false);
	}

	public void markWhatsNewSeen() {
		editor.putBoolean("whatsnew8", true);
		editor.commit();
	}

	/**
	 * The empty listener still closes the dialog, since AlertDialog buttons dismiss it after the
	 * listener runs.
	 */
	public void showAlert(String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * Width goes into x and height into y, in pixels from the display metrics; a 1080 by 1920
	 * display yields Point(1080, 1920).
	 */
	public Point getScreenSize() {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		Point size = new Point();
		size.set(screenWidth, screenHeight);
		return size;

	}

}

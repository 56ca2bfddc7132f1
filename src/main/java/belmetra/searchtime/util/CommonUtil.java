package belmetra.searchtime.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tsengvn.typekit.Typekit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import belmetra.searchtime.R;

/**
 * Static UI helpers: the error popup, the app font for dialog text, full-height ListViews, the
 * device id and the file path of a picked image.
 */
public class CommonUtil {

	/** Kept when no stored id can be read or written, so one process still sends one value. */
	private static String sFallbackDeviceId;

	private CommonUtil() {
	}

	/**
	 * Shows msg in an android.app.AlertDialog titled R.string.notice with one OK button. Never
	 * throws: a null ctx, or a finishing or destroyed Activity, shows nothing; a null msg shows an
	 * empty message.
	 */
	public static void showErrorPopup(Context ctx, String msg) {
		if (ctx == null) {
			return;
		}
		try {
			Activity activity = findActivity(ctx);
			if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(typeface(msg == null ? "" : msg)).setCancelable(false);
			builder.setPositiveButton(typeface(ctx.getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.setTitle(typeface(ctx.getResources().getString(R.string.notice)));
			alert.setIcon(R.mipmap.ic_launcher);
			alert.setCancelable(false);
			alert.show();
		} catch (Exception e) {
			L.e("CommonUtil", "showErrorPopup : " + e);
		}
	}

	/**
	 * Returns text spanned with the app's normal font (Typekit Style.Normal, registered in
	 * ApplicationBase). Null gives null; with no font registered the text comes back unchanged.
	 */
	public static CharSequence typeface(CharSequence text) {
		if (text == null) {
			return null;
		}
		Typeface font = null;
		try {
			font = Typekit.getInstance().get(Typekit.Style.Normal);
		} catch (Exception e) {
		}
		if (font == null) {
			return text;
		}
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new FontSpan(font), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Sets the ListView's height to the sum of its rows' heights plus dividers and padding, so the
	 * whole list shows inside a scrolling layout. Does nothing without an adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}

		int width = listView.getWidth();
		if (width <= 0) {
			width = listView.getResources().getDisplayMetrics().widthPixels;
		}
		width = Math.max(0, width - listView.getPaddingLeft() - listView.getPaddingRight());
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			if (item == null) {
				continue;
			}
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}

		int height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
		if (count > 1) {
			height += listView.getDividerHeight() * (count - 1);
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * A stable id for this device: Settings.Secure.ANDROID_ID, or else a random UUID made once and
	 * kept in the app preferences (RbPreference.DEVICEID). Never null, never throws; safe off the
	 * main thread.
	 */
	public static String getDeviceId(Context ctx) {
		try {
			if (ctx != null) {
				String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
				// 9774d56d682e549c is the one id shared by many early devices.
				if (androidId != null && androidId.length() > 0 && !"9774d56d682e549c".equals(androidId)) {
					return androidId;
				}
			}
		} catch (Exception e) {
		}

		synchronized (CommonUtil.class) {
			try {
				if (ctx != null) {
					Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
					RbPreference pref = new RbPreference(app);
					String stored = pref.getValue(RbPreference.DEVICEID, "");
					if (stored != null && stored.length() > 0) {
						return stored;
					}
					String created = UUID.randomUUID().toString();
					pref.put(RbPreference.DEVICEID, created);
					return created;
				}
			} catch (Exception e) {
			}
			if (sFallbackDeviceId == null) {
				sFallbackDeviceId = UUID.randomUUID().toString();
			}
			return sFallbackDeviceId;
		}
	}

	/**
	 * A readable file path for a picked content or file Uri: the MediaStore DATA column when it
	 * names a readable file, the path of a file: Uri, or else a copy of the content in the cache
	 * folder. Never null: "" when nothing can be resolved.
	 */
	public static String getRealPath(Context ctx, Uri uri) {
		if (ctx == null || uri == null) {
			return "";
		}
		try {
			if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
				String path = uri.getPath();
				return path != null ? path : "";
			}

			String data = queryDataColumn(ctx, uri);
			if (data != null && data.length() > 0 && new File(data).canRead()) {
				return data;
			}

			return copyToCache(ctx, uri);
		} catch (Exception e) {
			L.e("CommonUtil", "getRealPath : " + e);
			return "";
		}
	}

	private static String queryDataColumn(Context ctx, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context ctx, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		try {
			in = ctx.getContentResolver().openInputStream(uri);
			if (in == null) {
				return "";
			}
			String extension = null;
			try {
				String type = ctx.getContentResolver().getType(uri);
				if (type != null) {
					extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
				}
			} catch (Exception e) {
			}
			if (extension == null || extension.length() == 0) {
				extension = "jpg";
			}
			file = new File(ctx.getCacheDir(), "upload_" + System.currentTimeMillis() + "." + extension);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			if (file != null) {
				file.delete();
			}
			return "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private static Activity findActivity(Context ctx) {
		while (ctx instanceof ContextWrapper) {
			if (ctx instanceof Activity) {
				return (Activity) ctx;
			}
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		return null;
	}

	/**
	 * Draws text in one Typeface; TypefaceSpan(Typeface) needs API 28. A style the font lacks is
	 * faked, as TextView does.
	 */
	private static class FontSpan extends MetricAffectingSpan {
		private final Typeface mTypeface;

		FontSpan(Typeface typeface) {
			mTypeface = typeface;
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			apply(paint);
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			apply(paint);
		}

		private void apply(TextPaint paint) {
			Typeface old = paint.getTypeface();
			int oldStyle = old == null ? 0 : old.getStyle();
			int fake = oldStyle & ~mTypeface.getStyle();
			if ((fake & Typeface.BOLD) != 0) {
				paint.setFakeBoldText(true);
			}
			if ((fake & Typeface.ITALIC) != 0) {
				paint.setTextSkewX(-0.25f);
			}
			paint.setTypeface(mTypeface);
		}
	}
}

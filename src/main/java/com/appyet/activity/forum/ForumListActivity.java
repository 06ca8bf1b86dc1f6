/*
 * Base for read-only forum lists. A subclass's load() runs in the background and returns one
 * String[3] per row: title, subtitle and avatar URL. onCreate starts that load at once. Back on
 * the main thread it either installs a RowAdapter or shows the standard error toast, then toggles
 * the empty view. RowAdapter reuses recycled rows, hides a missing subtitle and falls back to the
 * default avatar.
 */
package com.appyet.activity.forum;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import java.util.List;

import app.core.helper.AsyncTaskBase;
import app.core.helper.ThemeHelper;
import app.core.util.ErrorLogger;

/**
 * A list loaded from the forum in the background; each row is a title, a subtitle and an
 * avatar URL, any of them null.
 */
public abstract class ForumListActivity extends AppCompatActivity {
	public ApplicationContext appContext;
	public long moduleId;
	public ListView listView;

	public abstract List<String[]> load() throws Exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		setContentView(R.layout.forum_list_screen);
		listView = (ListView) findViewById(R.id.list);
		new AsyncTaskBase<Void, Void, List<String[]>>() {
			@Override
			public List<String[]> doInBackground(Void... params) {
				try {
					return load();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					// A failed load is logged and reported as null, which is kept apart from an
					// empty list: null shows the error toast, and an empty list shows only the
					// empty view.
					return null;
				}
			}

			@Override
			public void onPostExecute(List<String[]> rows) {
				if (rows == null) {
					Toast.makeText(ForumListActivity.this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
				} else {
					listView.setAdapter(new RowAdapter(rows));
				}
				// The empty view is also shown on error, since rows == null counts as empty here.
				findViewById(R.id.empty).setVisibility(rows == null || rows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}.execute();
	}

	public class RowAdapter extends ArrayAdapter<String[]> {
		public RowAdapter(List<String[]> rows) {
			super(ForumListActivity.this, R.layout.forum_list_row, rows);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given, so every view below is set on each call to
			// overwrite the values of the row it showed before.
			View row = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.forum_list_row, parent, false);
			String[] item = getItem(position);
			((TextView) row.findViewById(R.id.row_title)).setText(item[0]);
			TextView subtitle = (TextView) row.findViewById(R.id.row_subtitle);
			subtitle.setText(item[1]);
			// Only null hides the subtitle; an empty string still shows it, unlike the avatar
			// check below, which treats empty like null.
			subtitle.setVisibility(item[1] == null ? View.GONE : View.VISIBLE);
			SimpleDraweeView avatar = (SimpleDraweeView) row.findViewById(R.id.usericon);
			if (TextUtils.isEmpty(item[2])) {
				avatar.setImageResource(R.drawable.default_avatar_light);
			} else {
				avatar.setImageURI(Uri.parse(item[2]));
			}
			return row;
		}
	}
}

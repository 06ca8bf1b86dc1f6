/*
 * Base for the forum's input screens. Subclasses give the layout, the EditText ids in submit
 * order, the server call and the result code. onCreate binds those fields and wires the submit
 * button. onSubmit checks the fields on the main thread, runs submit in the background, and then
 * finishes or shows a toast back on the main thread. Index i of the values array always belongs to
 * field i of getFieldIds.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.api.ApiResults.ActionResult;
import app.core.helper.AsyncTaskBase;
import app.core.helper.ThemeHelper;
import app.core.util.ErrorLogger;

/**
 * A forum form: blank fields are refused, the filled ones go to the server in the background,
 * and a success ends the screen with the form's result code.
 */
public abstract class ForumFormActivity extends AppCompatActivity {
	public ApplicationContext appContext;
	public long moduleId;
	public EditText[] fields;

	public abstract int getLayoutId();

	public abstract int[] getFieldIds();

	public abstract ActionResult submit(String[] values) throws Exception;

	public abstract int getResultCode();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		setContentView(getLayoutId());
		// The layout must hold an EditText for every id and a view with id submit, or the cast or
		// the listener setup throws in onCreate.
		int[] ids = getFieldIds();
		fields = new EditText[ids.length];
		for (int i = 0; i < ids.length; i++) {
			fields[i] = (EditText) findViewById(ids[i]);
		}
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	public void onSubmit() {
		final String[] values = new String[fields.length];
		boolean valid = true;
		for (int i = 0; i < fields.length; i++) {
			values[i] = fields[i].getText().toString().trim();
			// Every field is checked before returning, so each blank one shows the required error
			// at once. Text that is only whitespace counts as blank because of the trim.
			if (TextUtils.isEmpty(values[i])) {
				fields[i].setError(getString(R.string.required));
				valid = false;
			}
		}
		if (!valid) {
			return;
		}
		new AsyncTaskBase<Void, Void, ActionResult>() {
			@Override
			public ActionResult doInBackground(Void... params) {
				try {
					return submit(values);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					// Any exception becomes null, which onPostExecute treats like a failed result
					// and answers with the standard error message.
					return null;
				}
			}

			@Override
			public void onPostExecute(ActionResult result) {
				if (result != null && result.success) {
					setResult(getResultCode());
					finish();
				} else {
					Toast.makeText(ForumFormActivity.this, result != null && !TextUtils.isEmpty(result.message)
							? result.message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}

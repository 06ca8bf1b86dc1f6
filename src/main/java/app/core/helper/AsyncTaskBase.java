/*
 * Gives subclasses an AsyncTask-like flow: execute calls onPreExecute on the caller's thread, then
 * queues doInBackground on one single-thread executor shared by all subclasses, so tasks run one
 * after another. The result is posted to the main looper, where finish marks the task FINISHED and
 * calls onCancelled or onPostExecute depending on the cancelled flag.
 */
package app.core.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread, in order, and the other callbacks on the main
 * thread, like the platform's AsyncTask.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	public static final Handler HANDLER = new Handler(Looper.getMainLooper());

	public volatile TaskStatus status = TaskStatus.PENDING;
	public volatile boolean cancelled;

	public void onPreExecute() {
	}

	public abstract Result doInBackground(Params... params);

	public void onPostExecute(Result result) {
	}

	public void onProgressUpdate(Progress... values) {
	}

	public void onCancelled() {
	}

	public final TaskStatus getStatus() {
		return status;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Only sets the flag; background work already running goes on, and the flag picks onCancelled
	 * when finish runs.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}

	public final AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
		// A second execute throws, even once the task has finished.
		if (status != TaskStatus.PENDING) {
			throw new IllegalStateException("A task can be executed only once");
		}
		status = TaskStatus.RUNNING;
		onPreExecute();
		// A cancel made inside onPreExecute skips the background step and finishes at once with a
		// null result.
		if (cancelled) {
			finish(null);
			return this;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						finish(result);
					}
				});
			}
		});
		return this;
	}

	private void finish(Result result) {
		status = TaskStatus.FINISHED;
		if (cancelled) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
	}
}

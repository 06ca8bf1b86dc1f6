/*
 * Shows a paged list of forum conversations for one module, loads the pages in the background and
 * opens a conversation when a row is tapped. onActivityCreated reads the module id, builds the
 * list with a spacer header and a loading footer, and starts a ConversationLoadTask unless one
 * already exists. Each task fetches page pageIndex + 1 through the forum manager, and its
 * onPostExecute appends the rows to a ConversationAdapter. The scroll listener, the refresh paths
 * and the task share pageIndex, hasMore and loadTask, and a refresh resets pageIndex to -1 before
 * it starts a new task.
 */
package app.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.api.ApiResults.DataResult;
import app.core.data.forum.ConversationPage;
import app.core.data.forum.ForumConversationItem;
import app.core.data.forum.ForumModule;
import app.core.helper.AsyncTaskBase;
import app.core.helper.IconTinter;
import app.core.util.ColorParser;
import app.core.util.DateFormatter;
import app.core.util.DimenUtils;
import app.core.util.ErrorLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationFragment extends Fragment {
	public ConversationAdapter adapter;

	public ApplicationContext appContext;

	/**
	 * Loading footer kept so it can be removed when paging ends; onPreExecute inflates a new one
	 * when a refresh restarts paging.
	 */
	public View footerView;

	public long moduleId;

	public ForumModule module;

	public ConversationLoadTask loadTask;

	public OnConversationSelectedListener listener;

	public TextView emptyView;

	public ListView listView;

	/**
	 * Index of the last page loaded; -1 means nothing is loaded yet, so the next task requests
	 * page 0.
	 */
	public int pageIndex = -1;

	/**
	 * Page size sent with each request; a page shorter than this is taken as the last one.
	 */
	public int pageSize = 20;

	/**
	 * Cleared once a short page arrives; while it is false, scrolling starts no more loads and the
	 * footer stays removed.
	 */
	public boolean hasMore = true;

	public boolean loading = false;

	/**
	 * Binds conversation items to rows using the dark or light card layout that the task picks
	 * when it creates the adapter; getView reads rows by position from the items list given to the
	 * constructor.
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversationItem> {
		public List<ForumConversationItem> items;

		public LayoutInflater inflater;

		public int layoutResId;

		public ApplicationContext appContext;

		public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversationItem> items, int layoutId) {
			super(context, textViewResourceId, items);
			appContext = (ApplicationContext) context.getApplicationContext();
			this.items = items;
			this.layoutResId = layoutId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ConversationViewHolder holder;
				// Rows are recycled: a new row is inflated and its child views cached in a holder
				// tag only when no old row is offered, otherwise the cached holder is reused.
				if (convertView == null) {
					convertView = inflater.inflate(layoutResId, null, false);
					holder = new ConversationViewHolder();
					holder.authorView = (TextView) convertView.findViewById(R.id.conversationauthor);
					holder.timeView = (TextView) convertView.findViewById(R.id.conversationtime);
					holder.titleView = (TextView) convertView.findViewById(R.id.conversationtitle);
					holder.contentView = (TextView) convertView.findViewById(R.id.shortcontent);
					holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
					convertView.setTag(holder);
				} else {
					holder = (ConversationViewHolder) convertView.getTag();
				}

				// Get the conversation at the specified position
				ForumConversationItem item = items.get(position);

				String userName = null;
				// authorInfo maps an author key to a map of user fields; the icon URL is read as a
				// String, but the username arrives as bytes and is decoded with the platform
				// default charset.
				if (item.authorInfo != null) {
					// Look up the user's icon and name
					String iconUrl = null;
					if (item.authorInfo.containsKey(item.author)) {
						HashMap userMap = (HashMap) item.authorInfo.get(item.author);
						if (userMap.containsKey("icon_url"))
							iconUrl = (String) userMap.get("icon_url");
						if (userMap.containsKey("username"))
							userName = new String((byte[]) userMap.get("username"));
					}

					// A missing or empty icon URL falls back to the theme's default avatar, so a
					// recycled row does not keep the previous author's picture.
					if (iconUrl != null && iconUrl.length() > 0) {
						Uri uri = Uri.parse(iconUrl);
						DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(holder.iconView.getController()).build();
						holder.iconView.setController(draweeController);
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							holder.iconView.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.iconView.setImageResource(R.drawable.default_avatar_light);
						}
					}
				} else if (appContext.themeManager.isDarkTheme()) {
					// Without author info the default avatar replaces a recycled row's icon.
					holder.iconView.setImageResource(R.drawable.default_avatar_dark);
				} else {
					holder.iconView.setImageResource(R.drawable.default_avatar_light);
				}

				// The decoded username is shown when present, otherwise the raw author value.
				holder.authorView.setText(userName == null ? item.author : userName);
				if (item.date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// Conversations dated today show only the time, older ones only the date, both
					// in the device's default time zone.
					if (DateFormatter.isSameDay(item.date, new Date()))
						holder.timeView.setText(DateFormatter.formatTime(appContext, item.date, TimeZone.getDefault()));
					else
						holder.timeView.setText(DateFormatter.formatDate(appContext, item.date, TimeZone.getDefault()));
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}

				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}

				// A conversation without a title has its title view set to GONE, so the row closes
				// up.
				if (item.title != null && item.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(item.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				// A binding failure is logged and the row is returned as far as it was filled, so
				// the list keeps drawing.
				ErrorLogger.log(ex);
			}

			return convertView;
		}
	}

	public class ConversationViewHolder {
		public SimpleDraweeView iconView;
		public TextView authorView;
		public TextView timeView;
		public TextView titleView;
		public TextView contentView;
	}

	/**
	 * Hides the progress bar only when the fade-out ends, so the bar stays visible while it fades.
	 */
	public class ProgressBarHideListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressBarHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public class ConversationLoadTask extends AsyncTaskBase<Void, Void, DataResult<ConversationPage>> {
		@Override
		public void onPreExecute() {
			// Error text from an earlier failed load is hidden while the new page loads.
			emptyView.setVisibility(View.GONE);
			// The first page requested again starts paging over, with the loading footer back.
			if (pageIndex == -1 && !hasMore) {
				hasMore = true;
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}
			showProgress();
		}

		@Override
		public DataResult<ConversationPage> doInBackground(Void... params) {
			try {
				// Requests the page after the last one loaded; with pageIndex -1 this is page 0.
				int page = pageIndex + 1;
				return appContext.forumManager.getConversationPage(moduleId, page, pageSize);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// onPostExecute treats a null result as a failure, the same as an unsuccessful one.
			return null;
		}

		@Override
		public void onPostExecute(DataResult<ConversationPage> result) {
			// The fragment may have been detached while the request ran, and getString and the
			// views would then fail, so the result is dropped.
			if (!isAdded())
				return;

			// On failure the list is hidden and the empty view shown; the toast uses the server's
			// message and falls back to the standard error string when that is null or empty.
			if (result == null || !result.success || result.data == null || result.data.conversations == null) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				String message = getString(R.string.standard_error_message);
				if (result != null && result.message != null && result.message.length() > 0)
					message = result.message;
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			} else {
				// pageIndex advances only here, so a page that failed is requested again by the
				// next task.
				pageIndex++;
				// The first successful page becomes the adapter's list, and the row layout is
				// fixed by the theme at that moment; later pages, including those after a refresh
				// cleared the adapter, are appended.
				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box,
								result.data.conversations, R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box,
								result.data.conversations, R.layout.forum_conversation_box_card_light);
					}

					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.data.conversations);
					// If the view was rebuilt while this task ran, onActivityCreated left the new
					// list without an adapter, so it is attached here.
					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// With pageSize 20, a page of 13 items marks the end and the footer is removed; a
				// page of exactly 20 keeps paging, so the end shows up only on a later short or
				// empty page.
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				// getCount covers every page loaded so far, so an empty later page still leaves
				// the earlier rows visible.
				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// After the first page the list scrolls to the first row below the spacer header.
				if (pageIndex == 0) {
					listView.setSelectionAfterHeaderView();
				}

				loading = false;

				hideProgress();
			}

			hideProgress();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	public interface OnConversationSelectedListener {
		void onConversationSelected(Long moduleId, String conversationId);
	}

	/**
	 * Builds the list once the activity exists, reading ARG_MODULE_ID from the arguments; any
	 * failure is logged and leaves the screen partly set up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View rootView = getView();

		try {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			moduleId = getArguments().getLong("ARG_MODULE_ID");

			module = appContext.forumManager.getForumModule(moduleId);

			emptyView = (TextView) rootView.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			// get the listview
			listView = (ListView) rootView.findViewById(R.id.list);
			listView.setVisibility(View.GONE);
			
			// add invisible header view to fill empty area
			View headerView = new View(getActivity());
			// The spacer header is as tall as the action bar plus 2 dp, so the first row starts
			// below the action bar's height.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimenUtils.dpToPx(appContext, 2.0f));
			headerView.setLayoutParams(layoutParams);
			headerView.setMinimumHeight(getActionBarHeight());
			headerView.setClickable(true);
			listView.addHeaderView(headerView);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openConversation(position);
				}

			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Loads the next page when the last item, counting header and footer, is on
					// screen; e.g. 22 items (header, 20 rows, footer) with first visible 15 and 7
					// visible gives 15 + 7 = 22, which triggers a load.
					if (hasMore) {
						if (visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
							// A task that is still running blocks another from starting here, so
							// scrolling does not request pages in parallel.
							if (loadTask != null && loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
								loadTask = new ConversationLoadTask();
								loadTask.execute();
							}
						}
					}
				}
			});

			// The footer, like the header, is added before any adapter is set, the order ListView
			// required on older platform versions.
			if (hasMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

			// An existing task means this fragment instance already holds data from an earlier
			// view: after a finished task its adapter is attached again and the empty view shown
			// when it has no rows, while a running task attaches it in onPostExecute.
			if (loadTask != null) {
				if (loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 matches the one used to start the new-conversation screen; a result code
		// of 1 clears the list and reloads it from page 0.
		if (requestCode == 8 && resultCode == 1) {
			// refresh
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			pageIndex = -1;
			loadTask = new ConversationLoadTask();
			loadTask.execute();
		}
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels, returning -1 when the theme does not
	 * define it.
	 */
	public int getActionBarHeight() {
		final TypedValue tv = new TypedValue();
		final int[] abSzAttr = new int[] { R.attr.actionBarSize };
		final TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
		final int actionBarHeight = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return actionBarHeight;
	}

	public final void openConversation(int position) {
		// List position 0 is the spacer header, so list position 1 is adapter index 0; the item is
		// stored in the forum session before the host activity gets its id.
		ForumConversationItem item = adapter.getItem(position - 1);
		appContext.forumSession.selectedConversation = item;
		listener.onConversationSelected(moduleId, item.conversationId);
	}

	/**
	 * Does nothing once the fragment has no view, because a task can finish after the view is
	 * gone.
	 */
	public final void hideProgress() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);

				Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				fadeOut.setAnimationListener(new ProgressBarHideListener(progressBar));

				progressBar.startAnimation(fadeOut);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Unlike hideProgress, this shows the bar at once without animation.
	 */
	public final void showProgress() {
		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Set here because onCreate runs before onActivityCreated and the menu callbacks, which
		// read the managers from it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			MenuItem menuNewConversation = menu.findItem(R.id.menu_new_conversation);
			// Menu icons are tinted white on any action bar colour other than white, and grey on a
			// white bar so they stay visible.
			if (ColorParser.parseColor(appContext.themeManager.getTheme().ActionBarBgColor) != Color.WHITE) {
				menuRefresh.setIcon(R.drawable.refresh);
				IconTinter.tint(appContext, menuRefresh, R.color.white);
				menuNewConversation.setIcon(R.drawable.pencil_outline);
				IconTinter.tint(appContext, menuNewConversation, R.color.white);
			} else {
				menuRefresh.setIcon(R.drawable.refresh);
				IconTinter.tint(appContext, menuRefresh, R.color.grey600);
				menuNewConversation.setIcon(R.drawable.pencil_outline);
				IconTinter.tint(appContext, menuNewConversation, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forum_conversation_box, null);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_conversation:
			// A user who is not signed in goes to the sign-in screen with no result expected; a
			// signed-in user starts the new-conversation screen from the activity with request
			// code 8.
			if (!module.isSignedIn()) {
				Intent i = new Intent(appContext, ForumSignInActivity.class);
				i.putExtra("ARG_MODULE_ID", moduleId);
				startActivity(i);
			} else {
				Intent i = new Intent(appContext, ForumNewConversationActivity.class);
				i.putExtra("ARG_MODULE_ID", moduleId);
				getActivity().startActivityForResult(i, 8);
			}
			break;
		case R.id.menu_refresh:
			// Refresh is ignored while a load runs, so a late page cannot be appended to the
			// cleared list.
			if (loadTask == null || loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				// Resetting pageIndex to -1 makes the task fetch page 0 and, if paging had ended,
				// add the loading footer again in onPreExecute.
				pageIndex = -1;
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The refresh item is enabled again each time the menu is prepared.
		menu.findItem(R.id.menu_refresh).setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}

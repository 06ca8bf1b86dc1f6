/*
 * Shows a Twitter timeline for one app module in a scrolling list. onViewCreated reads the module,
 * sets a themed action bar title, loads the module's Twitter metadata, wires the list, header
 * spacer and pull-to-refresh, then starts TimelineLoadTask. That task initializes the Twitter SDK
 * and builds an adapter in the background; onPostExecute attaches it to the list. The adapter
 * field is shared by the task and both refresh paths, which do nothing while it is null. Scroll
 * gestures hide or show the toolbar and bottom bar.
 */
package app.twitter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.metadata.MetadataModuleTwitter;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CollectionTimeline;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

import app.core.fragment.ContainerFragment;
import app.core.text.TitleFormatter;
import app.core.util.ColorParser;
import app.core.util.DimenUtils;
import app.core.util.ErrorLogger;

public class TwitterTimelineFragment extends Fragment implements ObservableScrollViewCallbacks {

	public ApplicationContext appContext;
	public long moduleId;
	public Module module;
	public MetadataModuleTwitter metadata;
	public MainActivity activity;
	public ObservableListView listView;
	/**
	 * Null until TimelineLoadTask builds it. It stays null if the timeline type matches none of
	 * the four handled values or if building throws.
	 */
	public TweetTimelineListAdapter adapter;
	public ProgressBar progressBar;
	public TextView emptyView;
	/**
	 * Passed to every adapter as its action callback: success shows the list and failure swaps in
	 * the empty view.
	 */
	public Callback<Tweet> tweetCallback;

	/**
	 * Resolves the theme's actionBarSize attribute in pixels, or returns -1 when the attribute is
	 * not set. It is used for the header height and the refresh spinner offsets.
	 */
	public int getActionBarSize() {
		TypedValue typedValue = new TypedValue();
		int[] attrs = new int[]{R.attr.actionBarSize};
		TypedArray a = getActivity().obtainStyledAttributes(typedValue.data, attrs);
		int actionBarSize = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return actionBarSize;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both activity panels are hidden on this screen. The toolbar is reset only when this
		// fragment is not nested in a ContainerFragment.
		activity.setTopPanelVisibility(View.GONE);
		activity.setBottomPanelVisibility(View.GONE);
		if (!(getParentFragment() instanceof ContainerFragment)) {
			activity.resetToolbar();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because later callbacks, the background task and scroll handling all read
		// these.
		activity = (MainActivity) getActivity();
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		tweetCallback = new Callback<Tweet>() {
			@Override
			public void success(Result<Tweet> result) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			@Override
			public void failure(TwitterException exception) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		};
		// Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.twitter_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.twitter, null);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection; the adapter is null until the timeline has loaded
		if (item.getItemId() == R.id.menu_refresh && adapter != null) {
			// Unlike the swipe path, this refresh shows no spinner; its callbacks only switch
			// between the list and the empty view.
			adapter.refresh(new Callback<TimelineResult<Tweet>>() {
				@Override
				public void failure(TwitterException exception) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				@Override
				public void success(
						Result<TimelineResult<Tweet>> result) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

			});
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// UP hides the toolbar and bottom bar and DOWN shows them. The isToolbarShown check means
		// only a change of state makes a call, and any other state does nothing.
		if (scrollState == ScrollState.UP) {
			if (activity.isToolbarShown()) {
				activity.hideToolbar(null);
				appContext.bottomBar.hide();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!activity.isToolbarShown()) {
				activity.showToolbar(null);
				appContext.bottomBar.show();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// All setup sits in one try block, so any failure, such as a malformed theme color, is
		// only logged and skips every step after it.
		try {
			moduleId = getArguments().getLong("ModuleId");
			module = appContext.moduleManager.getModule(moduleId);

			androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
			SpannableString title = new SpannableString(TitleFormatter.format(appContext, module.getName()));
			// The title is tinted with a contrast color derived from the theme's action bar
			// background; Color.parseColor throws on a malformed value.
			title.setSpan(new ForegroundColorSpan(ColorParser.getContrastColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))), 0,
					title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionBar.setTitle(title);

			// Must be set before TimelineLoadTask starts, because the task reads the keys and
			// timeline settings from it.
			metadata = appContext.metadataRepository.getTwitterMetadata(module.getGuid());

			final MultiSwipeRefreshLayout swipeRefresh = (MultiSwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
			progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			emptyView = (TextView) getView().findViewById(R.id.empty);
			listView = (ObservableListView) getView().findViewById(android.R.id.list);
			listView.setScrollViewCallbacks(this);
			listView.setVerticalFadingEdgeEnabled(false);
			// onPostExecute runs later on this main thread, so the header below is added before
			// setAdapter is called.
			new TimelineLoadTask().execute();

			// Padding view for header
			View headerView = new View(getActivity());
			// The spacer is one action bar tall plus 2 dp converted by DimenUtils. For example, a
			// 168 px bar with a 6 px conversion gives a 174 px row, keeping the first tweet below
			// the bar.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					getActionBarSize() + DimenUtils.dpToPx(appContext, 2));
			headerView.setLayoutParams(params);
			headerView.setMinimumHeight(getActionBarSize());
			headerView.setClickable(true);

			listView.addHeaderView(headerView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					Toast.makeText(getActivity(), "Click", Toast.LENGTH_LONG).show();
				}
			});

			// Enable and Set colors of SwipeRefreshLayout
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// nothing to refresh until the timeline has loaded
					if (adapter == null) {
						swipeRefresh.setRefreshing(false);
						return;
					}
					// The spinner is turned on explicitly, and each callback turns it off, so it
					// stops on both success and failure.
					swipeRefresh.setRefreshing(true);
					adapter.refresh(new Callback<TimelineResult<Tweet>>() {
						@Override
						public void failure(TwitterException exception) {
							swipeRefresh.setRefreshing(false);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}

						@Override
						public void success(
								Result<TimelineResult<Tweet>> result) {
							swipeRefresh.setRefreshing(false);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}

					});
				}
			});
			swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
					android.R.color.holo_orange_light, android.R.color.holo_green_light);
			int start = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
			int end = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
			int actionBarHeight = getActionBarSize();
			// Both spinner offsets are pushed down by the bar height. For example, with start 10,
			// end 40 and a 56 px bar, the spinner travels from 66 px to 96 px.
			swipeRefresh.setProgressViewOffset(false, start + actionBarHeight, actionBarHeight + end);
			// Both the list and the empty view are registered, since either can be the visible
			// content after a load or refresh.
			swipeRefresh.setSwipeableChildren(android.R.id.list, R.id.empty);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Builds the adapter off the main thread and attaches it afterwards; each step works on the
	 * outer adapter field.
	 */
	public class TimelineLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... unused) {
			try {
				// The SDK is initialized on every load with this module's consumer key and secret,
				// logging at ERROR level only.
				TwitterAuthConfig authConfig = new TwitterAuthConfig(metadata.ConsumerKey,
						metadata.ConsumerSecret);
				TwitterConfig config = new TwitterConfig.Builder(appContext).logger(new DefaultLogger(Log.ERROR))
						.twitterAuthConfig(authConfig).debug(false).build();
				Twitter.initialize(config);
				// User takes a screen name from TimelineTypeValue1 at 200 tweets per request.
				// Search uses that value as a query, Collection parses it as a numeric id, and
				// List uses TimelineTypeValue2 as the slug owned by that screen name. Each branch
				// picks the dark or light tweet style from the app theme. A non-numeric collection
				// id throws and is only logged.
				if (metadata.TimelineType.equals("User")) {
					UserTimeline userTimeline = new UserTimeline.Builder().screenName(metadata.TimelineTypeValue1)
							.maxItemsPerRequest(200).build();
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(userTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetDarkStyle)
								.setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(userTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetLightStyle)
								.setOnActionCallback(tweetCallback).build();
					}
				} else if (metadata.TimelineType.equals("Search")) {
					SearchTimeline searchTimeline = new SearchTimeline.Builder().query(metadata.TimelineTypeValue1)
							.build();
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(searchTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetDarkStyle)
								.setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(searchTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetLightStyle)
								.setOnActionCallback(tweetCallback).build();
					}
				} else if (metadata.TimelineType.equals("Collection")) {
					CollectionTimeline collectionTimeline = new CollectionTimeline.Builder()
							.id(Long.parseLong(metadata.TimelineTypeValue1)).build();
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(collectionTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetDarkStyle)
								.setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(collectionTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetLightStyle)
								.setOnActionCallback(tweetCallback).build();
					}
				} else if (metadata.TimelineType.equals("List")) {
					TwitterListTimeline listTimeline = new TwitterListTimeline.Builder()
							.slugWithOwnerScreenName(metadata.TimelineTypeValue2, metadata.TimelineTypeValue1).build();
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(listTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetDarkStyle)
								.setOnActionCallback(tweetCallback).build();
					} else {
						adapter = new TweetTimelineListAdapter.Builder(getActivity())
								.setTimeline(listTimeline).setViewStyle(com.twitter.sdk.android.R.style.tw__TweetLightStyle)
								.setOnActionCallback(tweetCallback).build();
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			try {
				// Once the fragment is detached, getString and the views are no longer usable, so
				// all view work is skipped.
				if (!isAdded()) {
					return;
				}
				// A null adapter means no timeline was built, so the standard error toast shows
				// instead. The progress bar is hidden in both cases.
				if (adapter != null) {
					listView.setAdapter(adapter);
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public void onPreExecute() {
			// Runs on the main thread before the background work and shows the spinner that
			// onPostExecute hides.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressUpdate(Void... unused) {
		}
	}
}

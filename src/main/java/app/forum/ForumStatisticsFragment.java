/*
 * Loads a forum module's statistics off the main thread and shows them as a themed list card, or
 * an empty view when nothing usable comes back. onCreate takes the application context and
 * onActivityCreated resolves the module from the arguments, hides both result views and starts a
 * StatisticsLoadTask; the refresh menu item and a result for request code 111 start another one.
 * The task initialises the module's session when it has none and fetches the statistics. It then
 * turns each non-null count into a formatted label/value row and hands the rows to a
 * StatisticsCard, whose header and rows take their layouts and colours from the dark or light
 * theme.
 */
package app.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.helper.AsyncTaskBase;
import app.core.helper.IconTinter;
import app.core.data.StatsRow;
import app.core.data.forum.ForumModule;
import app.core.data.forum.ForumStatsResult;
import app.core.api.ApiResults.DataResult;
import app.core.util.ColorParser;
import app.core.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ForumStatisticsFragment extends Fragment{
    private ApplicationContext context;
    private long moduleId;
    private ForumModule module;
    private CardViewNative statsCard;
    private TextView emptyView;
    /**
     * Holds the last task started; the refresh item checks its status so that a manual refresh
     * does not start while a load is running.
     */
    private StatisticsLoadTask loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The context field is already set here because onCreate runs before onActivityCreated.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        module = context.forumManager.getForumModule(moduleId);
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // The card and the empty view both start hidden so neither shows before the first load
        // ends; onPostExecute decides which one becomes visible.
        statsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads the statistics whatever the result code is, without checking
        // whether a load is already running.
        if (requestCode == 111) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            // The refresh icon is tinted white on a non-white action bar and grey on a white one,
            // so it stays visible either way. A colour string that fails to parse is logged, and
            // the icon stays as inflated.
            if (ColorParser.parseColor(context.themeManager.getTheme().ActionBarBgColor) != Color.WHITE) {
                menuItem.setIcon(R.drawable.refresh);
                IconTinter.tint(context, menuItem, R.color.white);
            } else {
                menuItem.setIcon(R.drawable.refresh);
                IconTinter.tint(context, menuItem, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views found later by id, such as the progress bar, come from whichever theme variant
        // is inflated here.
        if (context.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none has run yet or the last one has finished;
                // otherwise the tap does nothing.
                if (loadTask == null || loadTask.getStatus() == AsyncTaskBase.TaskStatus.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    private void fadeOutProgress() {
        try {
            // getView() is null once the fragment's view is gone; the fade is then skipped.
            if (getView() != null) {
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fade_out_fast);
                // The listener sets the bar to GONE when the fade ends; the animation on its own
                // does not change the bar's visibility.
                animationFadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
                progressBar.startAnimation(animationFadeOut);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void showProgress() {
        try {
            // There is no getView() check here, so a missing view throws and the exception is only
            // logged.
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private class StatisticsLoadTask extends AsyncTaskBase<Void, Void, DataResult<ForumStatsResult>> {
        public StatisticsLoadTask() {
        }

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public DataResult<ForumStatsResult> doInBackground(Void... param) {
            try {
                // A module without a session is initialised before the statistics request. Any
                // exception makes this method return null, which onPostExecute handles like a
                // failed result.
                if (module.session == null) {
                    context.forumManager.initModule(moduleId);
                }

                return context.forumManager.getStatistics(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(DataResult<ForumStatsResult> result) {
            // If the fragment was detached while the request ran, the result is dropped, because
            // getString would then throw and the views belong to a screen that is gone.
            if (!isAdded()) return;

            // Process result
            if (result != null && result.success && result.data != null) {
                // A default-locale DecimalFormat groups digits; for example, 1234567 becomes
                // "1,234,567" in an English locale.
                DecimalFormat decimalFormat = new DecimalFormat();

                List<StatsRow> statsItems = new ArrayList<StatsRow>();
                // Each count gets a row only when the server supplied it, so rows keep this fixed
                // order and absent counts are skipped. For example, a result with only totalPosts
                // and totalOnline set gives two rows.
                if (result.data.totalThreads != null) {
                    StatsRow statsRow = new StatsRow();
                    statsRow.label = getString(R.string.total_threads);
                    statsRow.value = decimalFormat.format(result.data.totalThreads);
                    statsItems.add(statsRow);
                }
                if (result.data.totalPosts != null) {
                    StatsRow statsRow = new StatsRow();
                    statsRow.label = getString(R.string.total_posts);
                    statsRow.value = decimalFormat.format(result.data.totalPosts);
                    statsItems.add(statsRow);
                }
                if (result.data.totalMembers != null) {
                    StatsRow statsRow = new StatsRow();
                    statsRow.label = getString(R.string.total_members);
                    statsRow.value = decimalFormat.format(result.data.totalMembers);
                    statsItems.add(statsRow);
                }
                if (result.data.activeMembers != null) {
                    StatsRow statsRow = new StatsRow();
                    statsRow.label = getString(R.string.active_members);
                    statsRow.value = decimalFormat.format(result.data.activeMembers);
                    statsItems.add(statsRow);
                }
                if (result.data.totalOnline != null) {
                    StatsRow statsRow = new StatsRow();
                    statsRow.label = getString(R.string.total_online);
                    statsRow.value = decimalFormat.format(result.data.totalOnline);
                    statsItems.add(statsRow);
                }
                if (result.data.guestOnline != null) {
                    StatsRow statsRow = new StatsRow();
                    statsRow.label = getString(R.string.guest_online);
                    statsRow.value = decimalFormat.format(result.data.guestOnline);
                    statsItems.add(statsRow);
                }

                // A result in which every count is null is treated like a failed load and shows
                // the empty view.
                if (statsItems.size() > 0) {
                    StatisticsCard statsCardContent = new StatisticsCard(context);
                    statsCardContent.setRows(statsItems);
                    // The first successful load attaches the card, and later loads replace it, so
                    // a refresh swaps in the new rows.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(statsCardContent);
                    } else {
                        statsCard.replaceCard(statsCardContent);
                    }
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A message is shown in a toast only when it is non-empty; a null result from an
                // exception shows only the empty view.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            }

            // The progress bar fades out on the success, empty and failure paths alike.
            fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /*
     * Animation fade out progress listener
     */
    private class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;
        public ProgressFadeListener(ProgressBar progressBar) {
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

    /*
     * Statistics Card
     */
    public class StatisticsCard extends CardWithList{
        /**
         * sourceItems must be set through setRows before the children are built; rows holds the
         * list objects made from it.
         */
        private List<StatsRow> sourceItems;
        private List<CardWithList.ListObject> rows ;
        public StatisticsCard(Context context) {
            super(context);
        }
        @Override
        public int getChildLayoutId() {
            // The row layout follows the theme, and setupChildView looks up row_label, row_value
            // and icon inside it.
            if (context.themeManager.isDarkTheme()) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }
        @Override
        public CardHeader initCardHeader() {
            StatsCardHeader header = new StatsCardHeader(getContext());
            header.setTitle(getString(R.string.statistics));
            return header;
        }
        @Override
        public List<CardWithList.ListObject> initChildren() {
            rows = new ArrayList<CardWithList.ListObject>();
            // Each row copies its label and value, gets the same icon and keeps the order of the
            // StatsRow list.
            for (StatsRow statsRow : sourceItems) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = statsRow.label;
                row.value = statsRow.value;
                row.iconRes = R.drawable.label_variant_outline;
                rows.add(row);
            }
            return rows;
        }
        @Override
        public View setupChildView(int position, CardWithList.ListObject value, View sourceView, ViewGroup parent) {
            TextView labelTextView = (TextView) sourceView.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) sourceView.findViewById(R.id.row_value);
            ImageView iconImageView = (ImageView) sourceView.findViewById(R.id.icon);
            StatisticsRow sourceRow = (StatisticsRow) value;
            labelTextView.setText(sourceRow.label);
            // A value longer than 20 characters is cut to its first 19 plus "...". For example, a
            // 25-character value displays as 22 characters; tapping the row shows the full value
            // in a toast.
            if (sourceRow.value.length() > 20) {
                valueTextView.setText(sourceRow.value.substring(0, 19) + "...");
            } else {
                valueTextView.setText(sourceRow.value);
            }
            iconImageView.setImageResource(sourceRow.iconRes);
            // The icon takes the value text's colour, so it follows the theme of the row layout.
            iconImageView.setColorFilter(valueTextView.getCurrentTextColor());
            return sourceView;
        }
        @Override
        public void initCard() {
        }
        public void setRows(List<StatsRow> sourceItems) {
            this.sourceItems = sourceItems;
            // init() is called only after the list is stored, because initChildren reads
            // sourceItems.
            init();
        }
        public class StatisticsRow extends CardWithList.DefaultListObject{
            String label;
            String value;
            int iconRes;
            public StatisticsRow(Card card) {
                super(card);
                // Each row registers its own click listener when it is built.
                setupClickListener();
            }
            private void setupClickListener() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView listView, View itemView, int position, CardWithList.ListObject theData) {
                        StatisticsRow data = (StatisticsRow) theData;
                        // The toast shows the full value, even when the row displays a truncated
                        // one.
                        Toast.makeText(ForumStatisticsFragment.this.context, data.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /*
     * Card Header
     */
    class StatsCardHeader extends CardHeader{
        String iconUrl;
        public StatsCardHeader(Context context) {
            super(context, R.layout.forum_statistics_cardwithlist_header_info);
        }
        @Override
        public void setupInnerViewElements(ViewGroup view, final View convertView) {
            // With no convertView there is nothing to bind, so the method returns early.
            if (convertView == null) return;

            SimpleDraweeView iconImageView = (SimpleDraweeView) convertView.findViewById(R.id.card_header_ico);
            if (iconImageView != null) {
                // An empty iconUrl hides the header icon. Otherwise Fresco loads the image from
                // that URL with animations off, and a failure is only logged.
                if (TextUtils.isEmpty(iconUrl)) {
                    iconImageView.setVisibility(View.GONE);
                } else {
                    try {
                        iconImageView.setController(Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                            .setAutoPlayAnimations(false)
                            .setOldController(iconImageView.getController()) // reuse old controller
                            .build());
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.card_header_title);
            if (titleTextView != null) {
                // inherited header title
                titleTextView.setText(mTitle);
                // The title colour follows the dark or light theme so that it contrasts with the
                // card background.
                if (context.themeManager.isDarkTheme()) {
                    titleTextView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    titleTextView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }
        }
    }
}

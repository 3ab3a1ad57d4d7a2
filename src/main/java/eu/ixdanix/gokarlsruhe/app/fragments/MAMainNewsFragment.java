package eu.ixdanix.gokarlsruhe.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.NewsActivity;
import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgUI;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MNews;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment which is used to display news list items on MainActivity.
 */
public class MAMainNewsFragment extends Fragment {
    /**
     * Nothing in the shown code reads TAG or DEBUG.
     */
    private static final String TAG = MAMainNewsFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    private LinearLayout mMainLayout;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mContainer;

    public MAMainNewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second register call from happening if onCreate runs again for the
        // same instance while it is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ma_main_news, container, false);

        // Store the layout
        mMainLayout = (LinearLayout) view.findViewById(R.id.main_news_list);

        // Store the layout inflater and the container, for later use
        mContainer = container;
        mLayoutInflater = inflater;

        // Populate the news list
        refreshNewsList();

        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy instead of onDestroyView means events can arrive while no
        // view exists; refreshNewsList then does nothing, because its null checks fail only if the
        // fields were cleared.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the list with at most three newest items, or a single placeholder when there is no
     * news. It does nothing until onCreateView has stored the layout, inflater and container and
     * the fragment is attached to an activity.
     */
    private void refreshNewsList() {

        final int maxListItems = 3;
        if (mMainLayout != null && mContainer != null &&
                mLayoutInflater != null && getActivity() != null) {

            // Remove all views to be drawn again.
            mMainLayout.removeAllViews();

            // Fetch all news data.
            DBHelper helper = DBHelper.getInstance(getActivity());
            // The helper is closed right after the query, so every later database call has to
            // obtain it again through getInstance.
            List<MNews> newsList = helper.getNewsList(false);
            helper.dbClose();

            // Create news list item views and add them as children to the mMainLayout layout.
            if (newsList != null && !newsList.isEmpty()) {
                // Reversing the fetched list puts the last stored entries first, so the first
                // three shown are the most recent ones, provided getNewsList returns items oldest
                // first.
                Collections.reverse(newsList);
                // Caps the loop at maxListItems; for example 5 items give 3 rows and 2 items give
                // 2 rows.
                final int size = (newsList.size() < maxListItems) ? newsList.size() : maxListItems;
                for (int x = 0; x < size; x++) {

                    // The pattern puts two spaces between date and time. For example, 14:05 on 3
                    // March 2017 becomes "03/03/2017  14:05".
                    SimpleDateFormat df = new SimpleDateFormat(
                            "dd/MM/yyyy  HH:mm", Locale.GERMANY);
                    String datestr = df.format(new Date(
                            newsList.get(x).getEntityHeader().getTimestampLastModified()));

                    // The container is passed only so that inflation can use its layout
                    // parameters; the item is attached to mMainLayout, not to the container.
                    mMainLayout.addView(createListViewItem(getActivity(), mLayoutInflater, mContainer,
                            newsList.get(x).getId(),
                            datestr,
                            newsList.get(x).getTitle()));
                }
            } else {
                // Create 'no elements in list' view and add it as child to the mMainLayout layout.
                mMainLayout.addView(createNoItemView(getActivity(), mLayoutInflater, mContainer,
                        getActivity().getResources().getString(R.string.no_items_in_list)
                ));
            }
        }
    }

    /**
     * Builds one clickable row, wrapped in a full-width LinearLayout with a bottom margin, that
     * opens NewsActivity for newsId.
     */
    private View createListViewItem(final Context context, LayoutInflater layoutInflater,
                                    ViewGroup container, final long newsId, String date, String
                                            text) {
        // Define the layout parameters to be used.
        int inPixelMargin = getResources().getDimensionPixelSize(R.dimen.margin);
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearlayoutParams.setMargins(0, 0, 0, inPixelMargin);

        // Create the outer layout.
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(linearlayoutParams);

        // Inflate the predifined layout to a native view and add it as child of itemLayout
        // defined above.
        RelativeLayout itemInnerLayout = (RelativeLayout) layoutInflater.inflate(
                R.layout.layout_ma_news_list_item, container, false);
        itemLayout.addView(itemInnerLayout);
        // The click handler uses getActivity() at click time; a click after the fragment is
        // detached would have no activity to start from.
        itemInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                // NewsActivity reads the "LIST_ITEM_ID" key, so the key and its long type have to
                // match there.
                intent.putExtra("LIST_ITEM_ID", newsId);
                startActivity(intent);
            }
        });


        // Find the TextView object and set the given string.
        TextView dateTextView = (TextView)
                itemInnerLayout.findViewById(R.id.textView_list_item_news_date);
        dateTextView.setText(date);

        // Find the TextView object and set the given string.
        TextView textView = (TextView) itemInnerLayout.findViewById(R.id.textView_list_item_news);
        textView.setText(text);

        return itemLayout;
    }

    /**
     * Builds the single placeholder row that shows the given text in place of the list.
     */
    private View createNoItemView(Context context, LayoutInflater layoutInflater,
                                  ViewGroup container, String text) {
        // Define the layout parameters to be used.
        int inPixelMargin = getResources().getDimensionPixelSize(R.dimen.margin);
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearlayoutParams.setMargins(0, 0, 0, inPixelMargin);

        // Create the outer layout.
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setLayoutParams(linearlayoutParams);

        // Inflate the predefined layout to a native view and add it as child of itemLayout
        // defined above.
        LinearLayout itemInnerLayout = (LinearLayout) layoutInflater.inflate(
                R.layout.layout_ma_list_noitem, container, false);
        itemLayout.addView(itemInnerLayout);

        // Find the TextView object and set the given string.
        TextView textView = (TextView)
                itemInnerLayout.findViewById(R.id.textView_news_no_items);
        textView.setText(text);
        return itemLayout;
    }

    // Handles UI update events.
    @Subscribe
    public void onMessageEvent(MsgUI msg) {
        // Only UPDATE_NEWS_LIST messages rebuild the list; all other MsgUI values are ignored.
        switch (msg.getMessage()) {
            case UPDATE_NEWS_LIST:
                refreshNewsList();
                break;
        }
    }
}

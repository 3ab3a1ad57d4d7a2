/*
 * Shows all local news in a list with the newest first and keeps it current through EventBus. The
 * fragment registers in onCreate and unregisters in onDestroy, so it still gets UPDATE_NEWS_LIST
 * while its view is gone. refreshNewsList does nothing without a view and an activity, and
 * onCreateView then builds the list when the view comes back. A tap starts NewsActivity with the
 * entry's id.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.ixdanix.gokarlsruhe.app.NewsActivity;
import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgUI;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.fragments.Adapter.NewsBaseAdapter;
import eu.ixdanix.gokarlsruhe.app.model.MNews;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * All news from the local table, newest first; refreshed when the sync posts new news. A tap opens
 * the entry in NewsActivity.
 */
public class MANewsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Null between onDestroyView and the next onCreateView; refreshNewsList checks for this.
     */
    private ListView mListView;

    public MANewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids the exception EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shared-feedback list layout, which provides the list view and the empty-text
        // view used here.
        View view = inflater.inflate(R.layout.fragment_ma_sharedlr, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mListView.setEmptyView(view.findViewById(R.id.textview_empty));
        mListView.setOnItemClickListener(this);
        refreshNewsList();
        return view;
    }

    @Override
    public void onDestroyView() {
        mListView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this method by reflection, so the unused warning is suppressed. MsgUI
     * commands other than UPDATE_NEWS_LIST are ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(MsgUI msgUI) {
        if (msgUI.getMessage() == MsgUI.Command.UPDATE_NEWS_LIST) {
            refreshNewsList();
        }
    }

    private void refreshNewsList() {
        if (mListView != null && getActivity() != null) {
            DBHelper helper = DBHelper.getInstance(getActivity());
            List<MNews> newsList = helper.getNewsList(false);
            // The database is closed before the list is shown; the adapter only gets the objects
            // already loaded.
            helper.dbClose();
            // Reversed in place, so the entries the database returns last appear at the top.
            Collections.reverse(newsList);
            mListView.setAdapter(new NewsBaseAdapter(getActivity(), newsList));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is the MNews object itself, and its id is what NewsActivity looks up.
        MNews news = (MNews) parent.getItemAtPosition(position);
        Intent intent = new Intent(getActivity(), NewsActivity.class);
        intent.putExtra("LIST_ITEM_ID", news.getId());
        startActivity(intent);
    }
}

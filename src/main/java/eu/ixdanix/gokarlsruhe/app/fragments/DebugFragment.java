/*
 * Debug screen whose buttons dump or change local data. They log stored feedbacks, slogans,
 * categories, news and users, insert a sample location feedback or news item, mark the current
 * user as unregistered, and clear the app's shared preferences. onCreateView registers this
 * fragment as the click listener on all nine buttons, and onClick chooses the action by view id.
 * Logging runs only when DEBUG is set, so with it off the listing buttons only read the database.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import eu.ixdanix.gokarlsruhe.app.MainActivity;
import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MLocationFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MNews;
import eu.ixdanix.gokarlsruhe.app.model.MSlogan;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;
import eu.ixdanix.gokarlsruhe.common.messages.News;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DebugFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "DebugFragment";
	/**
	 * Taken from DebugSettings; turning it off silences every log call below but leaves the
	 * database and preference actions running.
	 */
	public static final boolean DEBUG = DebugSettings.MA_DEBUG_FRAGMENT_DEBUG;
	
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the container adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_debug, container, false);
		
		mContext = getActivity();
		
		Button btnFeedback = (Button) view.findViewById(R.id.btn_dbg_feedback);
		btnFeedback.setOnClickListener(this);

		Button btnAddFeedback = (Button) view.findViewById(R.id.btn_dbg_addfeedback);
		btnAddFeedback.setOnClickListener(this);

		Button btnSlogan = (Button) view.findViewById(R.id.btn_dbg_slogans);
		btnSlogan.setOnClickListener(this);
		
		Button btncate = (Button) view.findViewById(R.id.btn_dbg_cate);
		btncate.setOnClickListener(this);

		Button btnNews = (Button) view.findViewById(R.id.btn_dbg_news);
		btnNews.setOnClickListener(this);
		
		Button btnAddNews = (Button) view.findViewById(R.id.btn_dbg_addnews);
		btnAddNews.setOnClickListener(this);
		
		Button btnUser = (Button) view.findViewById(R.id.btn_dbg_users);
		btnUser.setOnClickListener(this);

		Button btnUserunreg = (Button) view.findViewById(R.id.btn_dbg_unregister_user);
		btnUserunreg.setOnClickListener(this);

		Button btnClearSharedPrefs = (Button) view.findViewById(R.id.btn_clear_SharedPrefs);
		btnClearSharedPrefs.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The cast requires the host activity to be MainActivity, otherwise it throws
		// ClassCastException. The subtitle is set again on every resume, for example when the user
		// returns to this screen.
		ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setSubtitle(getResources().getString(R.string.title_activity_debug));
		}
	}

	@Override
	public void onClick(View v) {
		// Fetched through getInstance on every click. The feedback, slogan and category listing
		// cases call dbClose afterwards; the others leave it open.
		DBHelper dbHelper = DBHelper.getInstance(getActivity());

		switch (v.getId()) {
		case R.id.btn_dbg_feedback:
			if (DEBUG)
				Log.d(TAG, "Show Feedbacks:");

			// Passes null for all five arguments.
			List<MAbstractFeedback> abstractShareds = dbHelper.getFeedbackList(null, null, null, null, null);
			if (DEBUG)
				Log.d(TAG, "Anzahl: " + abstractShareds.size());

			for (MAbstractFeedback feedback : abstractShareds) {
				if (DEBUG)
					Log.d(TAG, feedback.toString());
			}

			dbHelper.dbClose();
			break;
		case R.id.btn_dbg_addfeedback:
			if (DEBUG)
				Log.d(TAG, "Add Feedback:");

			// TEST
			MCoordinate coordinate = new MCoordinate();
			// Fixed sample position: latitude 20, longitude 30.
			coordinate.setLatitude(20);
			coordinate.setLongitude(30);

			ArrayList<MMediaReference> mMediaReferences = new ArrayList<>();

			// Declared as the abstract type but built as MLocationFeedback, so the cast used to
			// set the coordinate succeeds.
			MAbstractFeedback abstractShared = new MLocationFeedback();
			abstractShared.setEntityHeader(new MEntityHeader());
			abstractShared.setType(CommonFields.FeedbackType.LOCATION);
			abstractShared.setJudgement(Feedbacks.Grades.NEUTRAL);
			abstractShared.setDescription("Meine erste Position die ich Teile");
			abstractShared.setMediaReferences(mMediaReferences);
			((MLocationFeedback) abstractShared).setCoordinate(coordinate);
			// The first stored slogan and category; before they are synced, insertFeedback refuses it.
			List<MSlogan> storedSlogans = dbHelper.getSloganList(CommonFields.FeedbackType.LOCATION, false);
			List<MCategory> storedCategories = dbHelper.getCategoryList(CommonFields.FeedbackType.LOCATION, false);
			if (!storedSlogans.isEmpty() && !storedCategories.isEmpty()) {
				abstractShared.setSlogan(storedSlogans.get(0));
				// subList(0, 1) holds just the first category, and the emptiness check above keeps
				// both index-0 reads in range.
				abstractShared.setCategories(storedCategories.subList(0, 1));
			}

			MUser user = SharedData.getInstance().getCurrentUser();

			// With no current user, the sample feedback is dropped and nothing is written.
			if (user != null) {
				dbHelper.insertFeedback(abstractShared, user.getUserId());
				if (DEBUG)
					Log.d(TAG, "Feedback added: " + abstractShared);
			}
			break;
		case R.id.btn_dbg_slogans:
			if (DEBUG)
				Log.d(TAG, "Show Slogans:");

			List<MSlogan> slogens = dbHelper.getSloganList(null, null);
			if (DEBUG)
				Log.d(TAG, "Anzahl: " + slogens.size());

			for (MSlogan slogan : slogens) {
				if (DEBUG)
					Log.d(TAG, slogan.toString());
			}

			dbHelper.dbClose();
			break;
		case R.id.btn_dbg_cate:
			if (DEBUG)
				Log.d(TAG, "Show Categories:");

			List<MCategory> categories = dbHelper.getCategoryList(null, null);
			if (DEBUG)
				Log.d(TAG, "Anzahl: " + categories.size());

			for (MCategory category : categories) {
				if (DEBUG)
					Log.d(TAG, category.toString());
			}

			dbHelper.dbClose();
			break;
		case R.id.btn_dbg_news:
			if(DEBUG) Log.d(TAG, "Show News:");

			List<MNews> newsList = dbHelper.getNewsList(null);

            // Guarded against null here, while the feedback, slogan, category and user lists are
            // iterated without this check.
            if(newsList != null) {
                for (MNews news : newsList) {
                    if(DEBUG) Log.d(TAG, news.toString());
                }
            }
			break;
		case R.id.btn_dbg_addnews:
			if(DEBUG) Log.d(TAG, "Add News:");
			// Each click builds an item with a new random UUID.
			MNews news = new MNews(
					new MEntityHeader(),
					-1,
					UUID.randomUUID(),
					"Test Nachrichten",
					"http://www.news-portal.example/",
					"",
					News.Logo.IUMS,
					true,
					true);
			
			dbHelper.insertOrUpdateNews(news);
			break;
		case R.id.btn_dbg_users:
			if(DEBUG) Log.d(TAG, "Show Users:");

			List<MUser> userList = dbHelper.getUserList();

			for (MUser user3 : userList) {
				if(DEBUG) Log.d(TAG, user3.toString());
			}
			break;

		case R.id.btn_dbg_unregister_user:
			// Clears the flag on both the shared current user and the database row so the two
			// agree; nothing happens when no user is set.
			MUser user3 = SharedData.getInstance().getCurrentUser();
			if (user3 != null) {
				user3.setRegisteredWithAppServer(false);
				SharedData.getInstance().setCurrentUser(user3);
				dbHelper.updateUser(user3);
			}
			break;

		case R.id.btn_clear_SharedPrefs:
			// clear removes every key in this preference file, including the data protection
			// approval flag the dialog writes; commit writes synchronously.
			getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
			break;
		}
	}
}

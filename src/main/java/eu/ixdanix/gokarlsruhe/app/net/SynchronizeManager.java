/*
 * Runs a queue of synchronization steps against the app server, one step at a time. Each step
 * sends an asynchronous Retrofit request, writes what it gets into the local database through
 * DBHelper, may post a MsgUI event so the UI refreshes, and then calls nextSyncTask to start the
 * following step. Failures also move on to the next step, through handleFailure. Media downloads
 * form their own inner chain through mediaQueue and getNextMedia, with each file written on an
 * AsyncTask. Sending feedback is handed to FeedbackSendManager, whose listener callbacks resume
 * the outer queue.
 */
package eu.ixdanix.gokarlsruhe.app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgUI;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.model.MLocationFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MNews;
import eu.ixdanix.gokarlsruhe.app.model.MRouteFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MSlogan;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.util.NetworkUtil;
import eu.ixdanix.gokarlsruhe.common.messages.Categories;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;
import eu.ixdanix.gokarlsruhe.common.messages.News;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles;
import eu.ixdanix.gokarlsruhe.common.messages.Slogans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the listener of its own FeedbackSendManager, so the SEND_FEEDBACK step can hand
 * control back to the queue when sending ends.
 */
public class SynchronizeManager implements FeedbackSendManager.OnFeedbackSentListener
{

	private static final String TAG = SynchronizeManager.class.getSimpleName();
	private static final boolean DEBUG = true;

	private Context mContext;

	private MUser mCurrentUser;
	private FeedbackSendManager mFeedbackSendManager;

	/**
	 * Holds the steps still to run. Every call of startSynchronize starts another chain that polls
	 * this same queue, so two overlapping runs would take steps from each other.
	 */
	private Queue<SyncTask> syncTaskQueue = new LinkedList<>();
	/**
	 * Replaced with a new queue at the start of every GET_MEDIA step and drained by getNextMedia.
	 */
	private Queue<MMediaReference> mediaQueue;


	public SynchronizeManager(Context context, MUser currentUser)
	{
		this.mContext = context;
		mCurrentUser = currentUser;
		// The feedback sender gets the same context and user as this manager, and its callbacks
		// are wired back here right away.
		mFeedbackSendManager = new FeedbackSendManager(mContext, mCurrentUser);
		mFeedbackSendManager.setOnFeedbackSentListener(this);
	}

	public long getUserId()
	{
		// Returns -1 when no user was given, e.g. getUserId() is -1 for a manager built with a
		// null user.
		return mCurrentUser != null ? mCurrentUser.getUserId() : -1L;
	}


	/**
	 * Steps run in the set's iteration order. An EnumSet gives the enum's declaration order, e.g.
	 * GET_PROFILE before SEND_PROFILE, while a HashSet gives no fixed order.
	 */
	public void startSynchronize(Set<SyncTask> syncTaskSet)
	{
		syncTaskQueue.addAll(syncTaskSet);
		nextSyncTask();
	}


	private void nextSyncTask()
	{
		// When the queue is empty, poll returns null and the chain ends without any signal to the
		// caller.
		SyncTask syncTask = syncTaskQueue.poll();
		if (syncTask != null) {
			switch (syncTask) {
				case GET_NEWS:
					if (DEBUG) Log.i(TAG, "GET_NEWS started ... ");
					getNewsFromAppServer();
					break;

				case GET_CATEGORY:
					if (DEBUG) Log.i(TAG, "GET_CATEGORY started ... ");
					getCategoriesFromAppServer();
					break;

				case GET_SLOGAN:
					if (DEBUG) Log.i(TAG, "GET_SLOGAN started ... ");
					getSlogansFromAppServer();
					break;

				case GET_PROFILE:
					if (DEBUG) Log.i(TAG, "GET_PROFILE started ... ");
					getProfileFromAppServer(mCurrentUser);
					break;

				case GET_FEEDBACK:
					if (DEBUG) Log.i(TAG, "GET_FEEDBACK started ... ");
					getFeedbackListFromAppServer(mCurrentUser);
					break;

				case GET_MEDIA:
					if (DEBUG) Log.i(TAG, "GET_MEDIA started ... ");
					getMediasFromAppServer(mCurrentUser);
					break;

				case SEND_PROFILE:
					if (DEBUG) Log.i(TAG, "SEND_PROFILE started ... ");
					if (DEBUG) Log.i(TAG, String.valueOf(mCurrentUser));
					sendProfileToAppServer(mCurrentUser);
					break;

				case SEND_FEEDBACK:
					if (DEBUG) Log.i(TAG, "SEND_FEEDBACK started ... ");
					// Nothing else happens here; the chain goes on only when FeedbackSendManager
					// calls onAllFeedbacksSent or onFailure.
					mFeedbackSendManager.sendAllUndeliveredFeedbacks();
					break;
			}
		}
	}

	/**
	 * Every failure, whatever the step, simply moves on to the next queued step, so one failed
	 * request does not stop the rest of the run.
	 */
	private void handleFailure(SyncTask syncTask)
	{
		// TODO: handle different error situations
		nextSyncTask();
	}



	@Override
	public void onAllFeedbacksSent()
	{
		// Called by FeedbackSendManager when sending is done; resumes the outer queue.
		nextSyncTask();
	}

	@Override
	public void onFailure()
	{
		// A send failure is treated like success for the chain: the next step starts.
		nextSyncTask();
	}


	/*
	** Request to AppServer
	 */


	private void getNewsFromAppServer()
	{
		final DBHelper dbHelper = DBHelper.getInstance(mContext);

		// The request carries the newest modification timestamp already stored for news, so the
		// query depends on what is in the local table.
		long ts = dbHelper.getLatestModifiedTimestampFromNews();

		Services.NewsService serviceNews = ServiceManager.getServices(mContext).getNewsService();
		Call<News.NewsList> call =  serviceNews.getNews(ts);

		// enqueue returns at once, and Retrofit calls the callback later on the Android main
		// thread, so nextSyncTask and the database writes below run there.
		call.enqueue(new Callback<News.NewsList>()
		{
			@Override
			public void onResponse(Call<News.NewsList> call, Response<News.NewsList> response)
			{
				if (response.isSuccessful()) {
					if (DEBUG) Log.i(TAG, "GET_NEWS " + response.body().getNewsCount() + " successful: " + response.code() + " " + response.message());
					for(News.NewsEntry n : response.body().getNewsList()) {
						dbHelper.insertOrUpdateNews(new MNews(n));
					}
					// show news in UI
					EventBus.getDefault().post(new MsgUI(MsgUI.Command.UPDATE_NEWS_LIST));

				} else {
					if (DEBUG) Log.w(TAG, "GET_NEWS failed: " + response.code() + " " + response.message());
					// Non-success HTTP codes are passed to NetworkUtil.handleResponse, and the
					// chain still goes on to the next step.
					NetworkUtil.handleResponse(mContext, response.code());
				}
				// The database is closed in both branches before the next step, which opens its
				// own helper through getInstance.
				dbHelper.dbClose();
				nextSyncTask();
			}

			@Override
			public void onFailure(Call<News.NewsList> call, Throwable t)
			{
				if (DEBUG) Log.w(TAG, "GET_NEWS FAILURE: " + t);
				dbHelper.dbClose();
				handleFailure(SyncTask.GET_NEWS);
			}
		});
	}


	private void getCategoriesFromAppServer()
	{
		final DBHelper dbHelper = DBHelper.getInstance(mContext);

		long ts = dbHelper.getLatestModifiedTimestampFromCategories();

		Services.CategoryService serviceCat = ServiceManager.getServices(mContext).getCategoryService();
		Call<Categories.CategoryList> call =  serviceCat.getCategories(ts);

		call.enqueue(new Callback<Categories.CategoryList>()
		{
			@Override
			public void onResponse(Call<Categories.CategoryList> call, Response<Categories.CategoryList> response)
			{
				if (response.isSuccessful()) {
					if (DEBUG) Log.i(TAG, "GET_CATEGORY " + response.body().getCategoriesCount() + " successful: " + response.code() + " " + response.message());
					// Unlike the news step, a null category list is skipped instead of being
					// iterated.
					if (response.body().getCategoriesList() != null) {
						for(Categories.Category c : response.body().getCategoriesList()) {
							dbHelper.insertOrUpdateCategory(new MCategory(c));
						}
					}
				} else {
					if (DEBUG) Log.w(TAG, "GET_CATEGORY failed: " + response.code() + " " + response.message());
					NetworkUtil.handleResponse(mContext, response.code());
				}
				dbHelper.dbClose();
				nextSyncTask();
			}

			@Override
			public void onFailure(Call<Categories.CategoryList> call, Throwable t)
			{
				if (DEBUG) Log.w(TAG, "GET_CATEGORY FAILURE: " + t);
				dbHelper.dbClose();
				handleFailure(SyncTask.GET_CATEGORY);
			}
		});
	}


	private void getSlogansFromAppServer()
	{
		final DBHelper dbHelper = DBHelper.getInstance(mContext);

		long ts = dbHelper.getLatestModifiedTimestampFromSlogans();

		Services.SloganService serviceCat = ServiceManager.getServices(mContext).getSloganService();
		Call<Slogans.SloganList> call = serviceCat.getSlogans(ts);

		call.enqueue(new Callback<Slogans.SloganList>()
		{
			@Override
			public void onResponse(Call<Slogans.SloganList> call, Response<Slogans.SloganList> response)
			{
				if (response.isSuccessful()) {
					if (DEBUG) Log.i(TAG, "GET_SLOGAN " + response.body().getSlogansCount() + " successful: " + response.code() + " " + response.message());
					// A null slogan list is skipped, as with categories.
					if (response.body().getSlogansList() != null) {
						for(Slogans.Slogan s : response.body().getSlogansList()) {
							dbHelper.insertOrUpdateSlogan(new MSlogan(s));
						}
					}
				} else {
					if (DEBUG) Log.w(TAG, "GET_SLOGAN failed: " + response.code() + " " + response.message());
					NetworkUtil.handleResponse(mContext, response.code());
				}
				dbHelper.dbClose();
				nextSyncTask();
			}

			@Override
			public void onFailure(Call<Slogans.SloganList> call, Throwable t)
			{
				if (DEBUG) Log.w(TAG, "GET_SLOGAN FAILURE: " + t);
				dbHelper.dbClose();
				handleFailure(SyncTask.GET_FEEDBACK);
			}
		});
	}


	private void getProfileFromAppServer(final MUser _user)
	{
		final DBHelper dbHelper = DBHelper.getInstance(mContext);

		long ts = dbHelper.getLatestModifiedTimestampFromProfile();

		Services.UserService serviceUser = ServiceManager.getServices(mContext).getUserService();
		Call<Profiles.UserProfile> call = serviceUser.getProfile(ts);

		call.enqueue(new Callback<Profiles.UserProfile>()
		{
			@Override
			public void onResponse(Call<Profiles.UserProfile> call, Response<Profiles.UserProfile> response)
			{
				if (response.isSuccessful()) {
					if (DEBUG) Log.i(TAG, "GET_PROFILE successful: " + response.code() + " " + response.message());
					Profiles.UserProfile userProfile = response.body();
					if (DEBUG) Log.d(TAG, "Check GoogleId: " + Boolean.toString(userProfile.getGoogleId().equals(_user.getGoogleId())) + " " + userProfile.getGoogleId());
					if (DEBUG) Log.d(TAG, "UserProfile: " + userProfile);
					// The server profile is applied only when its Google id matches the given
					// user. If there is no local row for that id, nothing is written.
					if (userProfile.getGoogleId().equals(_user.getGoogleId())) {
						MUser u = dbHelper.getUserByGoogleId(_user.getGoogleId());
						if (u != null) {
							u.updateProfile(userProfile);
							if (DEBUG) Log.d(TAG, "Updated User after: \n" + u);
							dbHelper.updateUser(u);
						}
						// update shared data
						MUser su = SharedData.getInstance().getCurrentUser();
						// The shared current user is replaced only when it is the same Google
						// account, so a different signed-in account is never overwritten by this
						// result.
						if (su != null && u != null && su.getGoogleId().equals(u.getGoogleId()))
							SharedData.getInstance().setCurrentUser(u);
					}
				} else {
					if (DEBUG) Log.w(TAG, "GET_PROFILE failed: " + response.code() + " " + response.message());
					NetworkUtil.handleResponse(mContext, response.code());
				}
				dbHelper.dbClose();
				nextSyncTask();
			}

			@Override
			public void onFailure(Call<Profiles.UserProfile> call, Throwable t)
			{
				if (DEBUG) Log.w(TAG, "GET_PROFILE FAILURE: " + t);
				dbHelper.dbClose();
				handleFailure(SyncTask.GET_PROFILE);
			}
		});
	}


	/**
	 * The user row is read fresh from the database by Google id, so the profile sent is the stored
	 * state, not the in-memory copy. A null user or a missing row skips straight to the next step.
	 */
	private void sendProfileToAppServer(final MUser _user)
	{
		final DBHelper dbHelper = DBHelper.getInstance(mContext);

		if (_user != null) {
			MUser u = dbHelper.getUserByGoogleId(_user.getGoogleId());
			if (u != null) {
				if (DEBUG) Log.d(TAG, "sendProfileToAppServer:_updatedUser: \n" + u.toString());

				Profiles.AddProfileRequest addProfileRequest = Profiles.AddProfileRequest.newBuilder()
						.setProfile(u.generateUserProfile())
						.setClientInfo(SharedData.getInstance().getClientInfo())
						.build();

				if (DEBUG) Log.d(TAG, "addProfileRequest: " + addProfileRequest.toString());

				Services.UserService serviceUser  = ServiceManager.getServices(mContext).getUserService();
				Call<ResponseBody> call = serviceUser.addProfile(addProfileRequest);

				call.enqueue(new Callback<ResponseBody>() {

					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
					{
						// The response body is not read; only success or failure is logged before
						// the chain goes on.
						if (response.isSuccessful()) {
							if (DEBUG) Log.i(TAG, "SEND_PROFILE successful: " + response.code() + " " + response.message());
						} else {
							if (DEBUG) Log.w(TAG, "SEND_PROFILE failed: " + response.code() + " " + response.message());
							NetworkUtil.handleResponse(mContext, response.code());
						}
						nextSyncTask();
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t)
					{
						if (DEBUG) Log.w(TAG, "SEND_PROFILE FAILURE: " + t);
						handleFailure(SyncTask.SEND_PROFILE);
					}
				});
			} else {
				nextSyncTask();
			}
		} else {
			nextSyncTask();
		}
	}


	private void getFeedbackListFromAppServer(final MUser _user)
	{
		// Without a user there is nothing to store the feedbacks under, so the step is skipped.
		if (_user != null) {
			final DBHelper dbHelper = DBHelper.getInstance(mContext);

			long ts = dbHelper.getLatestModifiedTimestampFromFeedbacks();

			Services.FeedbackService serviceFeedback = ServiceManager.getServices(mContext).getFeedbackService();
			Call<Feedbacks.FeedbackList> call = serviceFeedback.getFeedbackList(ts);

			call.enqueue(new Callback<Feedbacks.FeedbackList>()
			{
				@Override
				public void onResponse(Call<Feedbacks.FeedbackList> call, Response<Feedbacks.FeedbackList> response)
				{
					if (response.isSuccessful()) {
						if (DEBUG) Log.i(TAG, "GET_FEEDBACK successful: " + response.code() + " " + response.message() + " [Synchronized Feedbacks: " + response.body().getFeedbackCount() + "]");
						// select what to do for each feedback from appServer
						for (Feedbacks.FeedbackMessage msg : response.body().getFeedbackList()) {
							MAbstractFeedback mAbstractFeedback = null;
							if (DEBUG) Log.d(TAG, msg.toString());
							// insert into local db
							if (msg.getFeedbackCase() == Feedbacks.FeedbackMessage.FeedbackCase.LOCATION) {
								mAbstractFeedback = new MLocationFeedback(mContext, msg);
							} else if (msg.getFeedbackCase() == Feedbacks.FeedbackMessage.FeedbackCase.ROUTE) {
								mAbstractFeedback = new MRouteFeedback(mContext, msg);
							}
							if (mAbstractFeedback != null) {
								// Each received feedback is stored under the current user's id.
								dbHelper.insertFeedback(mAbstractFeedback, _user.getUserId());
							}
						}
						// show feedback in UI
						EventBus.getDefault().post(new MsgUI(MsgUI.Command.UPDATE_FEEDBACK_LISTS));
					} else {
						if (DEBUG) Log.w(TAG, "GET_FEEDBACK failed: " + response.code() + " " + response.message());
						NetworkUtil.handleResponse(mContext, response.code());
					}
					dbHelper.dbClose();
					nextSyncTask();
				}

				@Override
				public void onFailure(Call<Feedbacks.FeedbackList> call, Throwable t)
				{
					if (DEBUG) Log.w(TAG, "GET_FEEDBACK FAILURE: " + t);
					dbHelper.dbClose();
					handleFailure(SyncTask.GET_FEEDBACK);
				}
			});
		} else {
			nextSyncTask();
		}
	}


	// get associated media files to _user
	private void getMediasFromAppServer(final MUser _user)
	{
		// A fresh queue is made even when the user is null or the network settings forbid media.
		// The queue then stays empty, and getNextMedia(0) ends the step normally.
		mediaQueue = new LinkedList<>();

		if (_user != null && NetworkUtil.isNetworkWithMediaSettingsOk(mContext)) {
			final DBHelper dbHelper = DBHelper.getInstance(mContext);

			// load media references from db and check if file not exist on storage
			List<MMediaReference> mediaReferenceList = dbHelper.getMediaList(_user.getUserId(), null, null, null);
			for (MMediaReference mr : mediaReferenceList) {
				// A file that is missing or has zero length is fetched again, e.g. an empty file
				// left by an earlier failed write.
				if (!mr.fileExists() || new File(mr.getAbsolutePath()).length() == 0) {
					if (DEBUG) Log.d(TAG, "File not exists: " + mr.getAbsolutePath());
					mediaQueue.offer(mr);
				}
			}
			if (DEBUG) Log.d(TAG, "Synchronize MediaReferences: " + mediaQueue.size());
		}
		// Starts the inner chain; 0 stands for a result without network error.
		getNextMedia(0);
	}


	/**
	 * Media is addressed by its feedback's UUID plus the file hash. When the feedback or its UUID
	 * is missing, no request is made and the next file is taken.
	 */
	private void getMediaFromAppServer(final MMediaReference mr)
	{
		final DBHelper dbHelper = DBHelper.getInstance(mContext);
		MAbstractFeedback feedback = dbHelper.getFeedbackById(mr.getFeedbackId());
		// A feedback with no UUID cannot be addressed on the server, so the reference is skipped
		// with result 0.
		if (feedback != null && feedback.getUUID() != null) {
			Services.MediaService serviceMedia = ServiceManager.getServices(mContext).getMediaService();
			Call<ResponseBody> call = serviceMedia.getMedia(feedback.getUUID().toString(), mr.getHash());

			call.enqueue(new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response)
				{
					if (response.isSuccessful()) {
						if (DEBUG) Log.i(TAG, "GET_MEDIA successful: " + response.code() + " " + response.message());
						// The body is streamed to disk off the main thread. onPostExecute then
						// runs back on the main thread, where the chain goes on.
						AsyncTask<String, Void, Boolean> writeFileTask = new AsyncTask<String, Void, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params)
							{
								// write file
								return writeFileToAppStorage(mr, response.body());
							}
							@Override
							protected void onPostExecute(Boolean written)
							{
								super.onPostExecute(written);
								// The write result does not change the chain; a failed write still
								// passes 0 and moves to the next file.
								getNextMedia(0);
								if (DEBUG) Log.i(TAG, "GET_MEDIA download completed: " + written);
								// show feedback in UI
								EventBus.getDefault().post(new MsgUI(MsgUI.Command.UPDATE_FEEDBACK_LISTS));
							}
						};
						writeFileTask.execute();
					} else {
						if (DEBUG) Log.w(TAG, "GET_MEDIA failed: " + response.code() + " " + response.message());
						NetworkUtil.handleResponse(mContext, response.code());
						// app server error
						getNextMedia(16);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t)
				{
					if (DEBUG) Log.w(TAG, "GET_MEDIA FAILURE: " + t);
					// network error
					getNextMedia(13);
				}
			});
		} else {
			getNextMedia(0);
		}
	}


	/**
	 * previousResult matters only once the queue is empty; for a non-empty queue it is ignored.
	 * E.g. if the last file fails with 13, handleFailure runs; if an earlier file failed with 13
	 * but the last one passed 0, nextSyncTask runs. Both paths currently lead to the next step.
	 */
	private void getNextMedia(int previousResult)
	{
		MMediaReference mr = mediaQueue.poll();
		if (mr == null) {
			// no more media to get; 13 marks a network error
			if (previousResult != 13)
				nextSyncTask();
			else
				handleFailure(SyncTask.GET_MEDIA);
		} else {
			getMediaFromAppServer(mr);
		}
	}


	// ***** private helpers *****

	private boolean writeFileToAppStorage(final MMediaReference mr, final ResponseBody body)
	{
		// Stays true unless an IOException happens while copying or while closing the streams.
		boolean success = true;
		try {
			// FileOutputStream on this path replaces any existing content, so a stale or empty
			// file is overwritten.
			File f = new File(mr.getAbsolutePath());

			InputStream inputStream = null;
			OutputStream outputStream = null;

			try {
				// Copies in 4096-byte chunks until read returns -1. Each write uses the actual
				// count read, so the last short chunk is written exactly.
				byte[] fileReader = new byte[4096];

				body.contentLength();
				long fileSizeDownloaded = 0;

				inputStream = body.byteStream();
				outputStream = new FileOutputStream(f);
				while (true) {
					int read = inputStream.read(fileReader);
					if (read == -1) {
						break;
					}
					outputStream.write(fileReader, 0, read);
					fileSizeDownloaded += read;
				}
				outputStream.flush();
			} catch (IOException e) {
				success = false;
			} finally {
				// Both streams are closed even after a copy error. An IOException thrown by close
				// is caught by the outer try and also yields false.
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			}
		} catch (IOException e) {
			success = false;
		}
		return success;
	}


	// actions to sync AppServer
	public enum SyncTask
	{
		/**
		 * Declaration order sets the run order only when the caller passes an EnumSet.
		 */
		GET_NEWS,
		GET_CATEGORY,
		GET_SLOGAN,
		GET_PROFILE,
		GET_FEEDBACK,
		GET_MEDIA,
		SEND_PROFILE,
		/**
		 * Unlike the other steps, this one resumes the queue through the FeedbackSendManager
		 * listener rather than a Retrofit callback here.
		 */
		SEND_FEEDBACK
	}

}

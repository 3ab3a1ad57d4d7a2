/*
 * Shows a scrollable list of the current user's shared entries of one feedback type, either
 * locations or routes, read from the local database. The type travels in the fragment arguments
 * set by newInstance and is read back in onCreateView, which builds the adapter with a first
 * query. onResume queries again through updateList, so entries changed while the screen was hidden
 * show up when it returns. A tap opens SharedActivity with the entry id. A long press asks for
 * confirmation, then updates the entry and its media references in the database, deletes its media
 * files and refreshes the list.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.SharedActivity;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.fragments.Adapter.SharedLRBaseAdapter;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

import java.util.ArrayList;
import java.util.List;

public class MASharedLRFragment extends Fragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "MASharedLRFragment";
    public static final boolean DEBUG = DebugSettings.MA_SHAREDLR_FRAGMENT_DEBUG;
    /**
     * Key under which newInstance stores the feedback type; onCreateView reads it back with the
     * same key.
     */
    private static final String KEY_FEEDBACK_TYPE = "key_feedback_type";

    /**
     * Set in onCreateView from the arguments; a null type makes getSharedLRListFromDB return an
     * empty list.
     */
    private CommonFields.FeedbackType mFeedbackType;
    private SharedLRBaseAdapter mSharedLRBaseAdapter;
    /**
     * Kept in a field so onStop can cancel a confirmation dialog that is still showing.
     */
    private AlertDialog mDialogLongClick;

    /**  Creates a fragment instance for the given feedback type **/
    public static MASharedLRFragment newInstance(CommonFields.FeedbackType feedbackType) {
        MASharedLRFragment f = new MASharedLRFragment();
        Bundle args = new Bundle();
        // Stored in the arguments rather than a field so the type survives when the framework
        // re-creates the fragment through the empty constructor.
        args.putSerializable(KEY_FEEDBACK_TYPE, feedbackType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_sharedlr, container, false);

        mFeedbackType = (CommonFields.FeedbackType) getArguments().getSerializable(KEY_FEEDBACK_TYPE);
        MUser user = SharedData.getInstance().getCurrentUser();

        // The user is null when nobody is logged in; the query then runs with user id -1.
        mSharedLRBaseAdapter = new SharedLRBaseAdapter(getContext(), getSharedLRListFromDB(user, mFeedbackType));

        // Bind ListView to its adapter and display contents.
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(mSharedLRBaseAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Set empty view
        TextView textViewEmpty = (TextView) view.findViewById(R.id.textview_empty);
        listView.setEmptyView(textViewEmpty);

        view.setId(container.getId());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Also runs right after onCreateView on first display, so the database is queried twice
        // then; later resumes pick up deletions or new entries.
        updateList();
    }

    @Override
    public void onStop() {
        // Dismiss shown dialog windows.
        if (mDialogLongClick != null) {
            // Cancelling here keeps the dialog from outliving the visible fragment.
            mDialogLongClick.cancel();
        }

        super.onStop();
    }

    /**  Opens SharedActivity with corresponding feedback data **/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter's items being the MAbstractFeedback entries it was given.
        MAbstractFeedback abstractShared = (MAbstractFeedback)
                parent.getItemAtPosition(position);

        Intent intent = new Intent(getActivity(), SharedActivity.class);
        intent.putExtra("LIST_ITEM_ID", abstractShared.getId());
        startActivity(intent);
    }

    /** Creates and displays a dialog window to delete feedback data **/
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final MAbstractFeedback abstractShared = (MAbstractFeedback)
                parent.getItemAtPosition(position);
        // Captured in final locals so the dialog listener can still use them after this method has
        // returned.
        final long sharedId = abstractShared.getId();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle("Beitrag wirklich löschen?")
                .setMessage("Vorsicht dies ist unwiderruflich.")
                .setCancelable(false)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    // Database rows are updated first, then the files on disk are removed, and
                    // only then does updateList re-query so the list reflects the change.
                    public void onClick(DialogInterface dialog,int id) {
                        DBHelper dbHelper = DBHelper.getInstance(getActivity());

                        // Update the feedback and its media references, then remove the media files.
                        dbHelper.updateFeedback(sharedId, null,
                                null, null, true);
                        for (MMediaReference mediaReference : abstractShared.getMediaReferences()) {
                            dbHelper.updateMediaReferences(mediaReference.getId(),
                                    null,null,  true);
                        }
                        dbHelper.deleteAllMediaFromDiskById(sharedId);

                        updateList();

                        Toast.makeText(getActivity(), "Beitrag gelöscht",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Abbrechen",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        mDialogLongClick = alertDialogBuilder.create();
        mDialogLongClick.show();

        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /** update SharedLocation/Route list items **/
     public void updateList(){
         // The current user is read again on each call, so a login or logout between resumes
         // changes which entries are queried.
         MUser user = SharedData.getInstance().getCurrentUser();

         // Update dataset which is associated with the adapter.
         mSharedLRBaseAdapter.updateList(getSharedLRListFromDB(user, mFeedbackType));
     }

    /** queries database to get all SharedLocation/Route list items **/
    private List<MAbstractFeedback> getSharedLRListFromDB(MUser user, CommonFields.FeedbackType feedbackType){
        // Starts as an empty list so a null type, or any type other than LOCATION or ROUTE, yields
        // an empty list instead of null.
        List<MAbstractFeedback> abstractSharedList = new ArrayList<>();

        DBHelper dbHelper = DBHelper.getInstance(getContext());
        if(feedbackType != null) {
            switch (feedbackType) {
                case LOCATION:
                    // Passes -1 as the user id when no user is logged in.
                    abstractSharedList = dbHelper.getFeedbackList(user != null ? user.getUserId() : -1, CommonFields.FeedbackType.LOCATION,
                            null, false, true);
                    break;
                case ROUTE:
                    abstractSharedList = dbHelper.getFeedbackList(user != null ? user.getUserId() : -1, CommonFields.FeedbackType.ROUTE,
                            null, false, true);
                    break;
            }
        }
        // The helper is closed right after the single query, so a later call to this method must
        // obtain it again.
        dbHelper.dbClose();

        return abstractSharedList;
    }
}

package eu.ixdanix.gokarlsruhe.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.SharedActivity;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment which is used to display shared location or route items on MainActivity.
 */
public class MAMainSharedLRFragment extends Fragment {

    /**
     * Unlike the news fragment, this class registers for no events; refreshSharedLRList is public
     * so owners can call it to rebuild the list.
     */
    private LinearLayout mMainLayout;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mContainer;

    public MAMainSharedLRFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        View view = inflater.inflate(R.layout.fragment_ma_main_sharedlr, container, false);

        // Store the layout.
        mMainLayout = (LinearLayout) view.findViewById(R.id.main_sharedlr_list);

        // Store the layout inflater and the container, for later use.
        mContainer = container;
        mLayoutInflater = inflater;

        // Populate the shared list.
        refreshSharedLRList();

        return view;
    }

    /**
     * Shows at most three of the current user's shared entries, in the order the database returns
     * them, with no reversing. Without a logged-in user it shows the login hint; with no entries
     * it shows the empty hint.
     */
    public void refreshSharedLRList() {
        final int maxListItems = 3;
        if (mMainLayout != null && mContainer != null &&
                mLayoutInflater != null && getActivity() != null) {

            // Remove all views to be draw again.
            mMainLayout.removeAllViews();

            // Fetch the current user.
            MUser user = SharedData.getInstance().getCurrentUser();

            if (user != null) {

                DBHelper helper = DBHelper.getInstance(getActivity());
                // The trailing false and true flags are the same as those passed in
                // MASharedLRFragment, so both lists filter the same way apart from the feedback
                // type.
                List<MAbstractFeedback> abstractSharedList = helper.getFeedbackList(
                        user.getUserId(), null, null, false, true);
                helper.dbClose();

                // Show list items if the current user have shared something.
                if (abstractSharedList != null && !abstractSharedList.isEmpty()) {

                    // Create the shared list item view and add it as child to the mMainLayout
                    // layout.
                    final int size = (abstractSharedList.size() < maxListItems) ?
                            abstractSharedList.size() : maxListItems;
                    for (int x = 0; x < size; x++) {

                        // Fetch the media file reference.
                        MMediaReference mr = null;
                        // Only the last media reference of each entry is used as its thumbnail; an
                        // entry without media gets null and a default icon.
                        List<MMediaReference> mediaReferences =
                                abstractSharedList.get(x).getMediaReferences();
                        if (mediaReferences != null && !mediaReferences.isEmpty()) {
                            mr = mediaReferences.get(mediaReferences.size() - 1);
                        }

                        // Format the timestamp.
                        SimpleDateFormat df = new SimpleDateFormat(
                                "dd/MM/yyyy  HH:mm", Locale.GERMANY);
                        // Shared items show their creation time, while news rows show the
                        // last-modified time.
                        String datestr = df.format(new Date(
                                abstractSharedList.get(x).getEntityHeader().getTimestampCreated()));

                        // Rows open SharedActivity with the entry id under "LIST_ITEM_ID".
                        mMainLayout.addView(createListViewItem(getActivity(),
                                mLayoutInflater, mContainer,
                                abstractSharedList.get(x).getId(),
                                mr,
                                datestr,
                                abstractSharedList.get(x).getDescription()));
                    }
                } else {
                    // Create 'no elements in list' view and add it as child to the mMainLayout layout.
                    mMainLayout.addView(createNoItemView(getActivity(), mLayoutInflater, mContainer,
                            getActivity().getResources().getString(R.string.no_items_in_list)));
                }
            } else {
                // Create 'no elements in list' view and add it as child to the mMainLayout layout.
                mMainLayout.addView(createNoItemView(getActivity(), mLayoutInflater, mContainer,
                        getActivity().getResources().getString(R.string.no_items_in_list_no_login)));
            }
        }
    }

    /**
     * Builds one clickable row with description, date and a 100x100 center-cropped thumbnail
     * chosen by media type.
     */
    private View createListViewItem(final Context context, LayoutInflater layoutInflater,
                                    ViewGroup container, final long sharedLRId,
                                    MMediaReference mediaReference, String date, String text) {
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
        RelativeLayout itemInnerLayout = (RelativeLayout) layoutInflater.inflate(
                R.layout.layout_ma_shared_list_item, container, false);
        itemLayout.addView(itemInnerLayout);
        itemInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SharedActivity.class);
                intent.putExtra("LIST_ITEM_ID", sharedLRId);
                startActivity(intent);
            }
        });

        // Find the TextView object and set the given string.
        TextView textView = (TextView) itemInnerLayout.findViewById(R.id.textView_list_item_shared);
        textView.setText(text);

        // Find the TextView object and set the given string.
        TextView dateTextView = (TextView)
                itemInnerLayout.findViewById(R.id.textView_list_item_shared_date);
        dateTextView.setText(date);

        // Images and videos load from their absolute path. Audio and entries without media load an
        // empty source, so only the placeholder icon shows. Any other media type leaves the
        // ImageView as inflated.
        ImageView imgView = (ImageView) itemInnerLayout.findViewById(R.id.imageView_list_item_shared);
        if (mediaReference != null) {
            switch (mediaReference.getMediaType()) {
                case IMAGE:
                case VIDEO:
                    // Glide is bound to this fragment, so loads are tied to its lifecycle.
                    Glide.with(this).load(mediaReference.getAbsolutePath())
                            .override(100, 100).centerCrop()
                            .placeholder(R.mipmap.ic_launcher).into(imgView);
                    break;
                case AUDIO:
                    Glide.with(this).load("")
                            .placeholder(R.drawable.ic_volume_up_24dp)
                            .override(100, 100).centerCrop().into(imgView);
                    break;
                default:
                    break;
            }
        } else {
            Glide.with(this).load("")
                    .placeholder(R.mipmap.ic_launcher)
                    .override(100, 100).centerCrop().into(imgView);
        }

        return itemLayout;
    }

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
}

/*
 * Binds a list of feedback models to list rows, reusing row views through a holder kept in each
 * view's tag. For each row, getView shows a thumbnail of the last media reference (loaded with
 * Glide), the description, and the creation time. It also sets a sent-state icon and text, derived
 * from the received timestamp of the feedback header and of each media reference. updateList swaps
 * the backing list and asks the list view to rebind. Every item must have a non-null entity
 * header, because getView reads it without a check.
 */
package eu.ixdanix.gokarlsruhe.app.fragments.Adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <b>package:</b> eu.ixdanix.gokarlsruhe.app.fragments.Adapter <br/>
 */
public class SharedLRBaseAdapter extends BaseAdapter{

    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, not copied: getCount, getItem and getView all read whichever list was
     * last passed in. Positions are therefore only meaningful for that list.
     */
    private List<MAbstractFeedback> mAbstractFeedbackList;
    private AssetManager mAssetManager;
    private Context mContext;

    public SharedLRBaseAdapter(Context context, List<MAbstractFeedback> abstractShared) {
        mLayoutInflater = LayoutInflater.from(context);
        mAbstractFeedbackList = abstractShared;
        mAssetManager = context.getAssets();
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAbstractFeedbackList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAbstractFeedbackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable: after updateList the same id can
        // denote a different feedback.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedLRViewHolder viewHolder = null;

        // A row is inflated only when the list view has no recycled view to offer. The five child
        // lookups are then cached in a holder stored as the view's tag, so later rebinds of that
        // view skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_ma_shared_list_item, parent, false);

            viewHolder = new SharedLRViewHolder();

            viewHolder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageView_list_item_shared);
            viewHolder.textViewDesc = (TextView) convertView.findViewById(R.id.textView_list_item_shared);
            viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textView_list_item_shared_date);
            viewHolder.imageViewState = (ImageView) convertView.findViewById(R.id.imageView_sent_status);
            viewHolder.textViewState = (TextView) convertView.findViewById(R.id.textView_sent_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SharedLRViewHolder)convertView.getTag();
            // A row without a thumbnail below must not show the previous entry's picture.
            Glide.clear(viewHolder.imageViewPic);
            viewHolder.imageViewPic.setImageDrawable(null);
        }

        MAbstractFeedback abstractShared = mAbstractFeedbackList.get(position);

        // Insert a pic in the LeftRightAdapter
        List<MMediaReference> mediaReferences = abstractShared.getMediaReferences();

        if (mediaReferences != null && !mediaReferences.isEmpty()) {
            // Only the last reference is shown. For example, with three references the one at
            // index 2 supplies the thumbnail.
            MMediaReference mr = mediaReferences.get(mediaReferences.size() - 1);
            if (mr != null) {
                String path = mr.getAbsolutePath();
                Feedbacks.MediaType type = mr.getMediaType();

                // A null path, or a media type other than image, video or audio, loads nothing.
                // The slot then stays empty, since a recycled row was cleared above.
                if(path != null){
                    switch (type){
                        case IMAGE:
                        case VIDEO:
                            // Images and videos share one branch: Glide decodes a 100×100
                            // center-cropped frame from the path and shows the launcher icon until
                            // it is ready.
                            Glide.with(mContext)
                                    .load(path)
                                    .override(100, 100)
                                    .centerCrop()
                                    .placeholder(R.mipmap.ic_launcher)
                                    .into(viewHolder.imageViewPic);

                            break;

                        case AUDIO:
                            // Audio has nothing to decode, so an empty source is loaded. The row
                            // relies on the placeholder speaker icon being what remains visible.
                            Glide.with(mContext)
                                    .load("")
                                    .placeholder(R.drawable.ic_volume_up_24dp)
                                    .override(100, 100)
                                    .centerCrop()
                                    .into(viewHolder.imageViewPic);
                            break;


                        default:
                    }
                }
            }
        } else {
            // With no media references at all, the same empty-source load leaves the launcher icon
            // as the row's picture.
            Glide.with(mContext)
                    .load("")
                    .placeholder(R.mipmap.ic_launcher)
                    .override(100, 100)
                    .centerCrop()
                    .into(viewHolder.imageViewPic);
        }

        // Insert text
        viewHolder.textViewDesc.setText(abstractShared.getDescription());

        // Insert date
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm", DebugSettings.LOCALE);
        // The creation timestamp is taken as epoch milliseconds and formatted as day/month/year,
        // two spaces, then 24-hour time, using DebugSettings.LOCALE.
        String date = sdf.format(new Date(abstractShared.getEntityHeader().getTimestampCreated()));
        viewHolder.textViewDate.setText(date);

        // Insert icon to show whether it is already sent to the server
        if(abstractShared.getEntityHeader().getTimestampReceived() != MEntityHeader.NOT_RECEIVED){

            // There are three outcomes. If the feedback is not received: a grey clock with the
            // "nothing sent" text. If it is received and every media reference is received, or the
            // list is null: a green check with no text. If it is received but some media are
            // pending: a clock with the "media" text.
            if (mediaReferences != null) {
                boolean mediaIsSent = true;
                // The loop checks every reference without stopping early, and an empty list leaves
                // mediaIsSent true. Each reference must have a non-null entity header.
                for (MMediaReference mr : mediaReferences) {
                    if (mr.getEntityHeader().getTimestampReceived() == MEntityHeader.NOT_RECEIVED) {
                        mediaIsSent = false;
                    }
                }

                if (mediaIsSent) {
                    viewHolder.imageViewState.setImageDrawable(MediaUtil.getDrawableFromResource(mContext, R.drawable.ic_check_green_24dp, mContext.getTheme()));
                    // The text is cleared explicitly because a recycled row may still carry a
                    // status text from a previous item.
                    viewHolder.textViewState.setText("");

                } else {
                    viewHolder.imageViewState.setImageDrawable(MediaUtil.getDrawableFromResource(mContext, R.drawable.ic_schedule_grey_24dp, mContext.getTheme()));
                    viewHolder.textViewState.setText(R.string.text_sent_media);
                }
            } else {
                viewHolder.imageViewState.setImageDrawable(MediaUtil.getDrawableFromResource(mContext,R.drawable.ic_check_green_24dp, mContext.getTheme()));
                viewHolder.textViewState.setText("");
            }
        }else{
            // The feedback itself has not reached the server, whatever the state of its media.
            viewHolder.imageViewState.setImageDrawable(MediaUtil.getDrawableFromResource(mContext,R.drawable.ic_schedule_grey_24dp, mContext.getTheme()));
            viewHolder.textViewState.setText(R.string.text_sent_nothing);
        }

        return convertView;
    }

    /**
     * The new list replaces the old one by reference. notifyDataSetChanged makes the list view
     * re-read getCount and call getView again for the visible rows.
     */
    public void updateList(List<MAbstractFeedback> abstractShareds) {
        mAbstractFeedbackList = abstractShareds;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so each rebind only sets content. One holder lives in the tag
     * of each inflated row.
     */
    static class SharedLRViewHolder {
        ImageView imageViewPic;
        TextView textViewDesc;
        TextView textViewDate;
        ImageView imageViewState;
        TextView textViewState;
    }
}

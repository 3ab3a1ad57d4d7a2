/*
 * Shows the media attached to a feedback entry as cards in a RecyclerView, each card with a
 * thumbnail, a small type icon and a cancel button. addItem and deleteItem first post an add or
 * remove event on the default EventBus, chosen by the feedback type (location or route). They then
 * change the list and notify the view. The media list and the click listener are both static, so
 * every instance of this adapter reads and writes the same two values.
 */
package eu.ixdanix.gokarlsruhe.app.fragments.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationMediaAdd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationMediaRemove;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteMediaAdd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteMediaRemove;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecycleViewAdapterFeedback extends RecyclerView.Adapter<RecycleViewAdapterFeedback.DataObjectHolder> {

    private static final String TAG = "RecycleViewAF";

    private Context mContext;
    private CommonFields.FeedbackType mFeedbackType;

    /**
     * Replaced by each constructor call and by setItemList, so the list given last is the one
     * every instance reads.
     */
    private static ArrayList<MMediaReference> mMediaList = new ArrayList<>();

    /**
     * Shared by all holders of all instances; it must be set before the first tap, since onClick
     * calls it directly.
     */
    private static MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Holder for one card. Taps on the thumbnail and on the cancel button both reach the shared
     * listener, which tells them apart by the view it receives.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView category;
        ImageView image;
        ImageButton cancelBtn;

        public DataObjectHolder(View itemView) {
            super(itemView);
            category = (ImageView) itemView.findViewById(R.id.imageCategory);
            image = (ImageView) itemView.findViewById(R.id.imageThumbnail);
            cancelBtn = (ImageButton) itemView.findViewById(R.id.cancelBtn);

            image.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the item's current position, which can differ from the
            // bound position after inserts or removals, and is -1 (NO_POSITION) while the item is
            // being removed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    public RecycleViewAdapterFeedback(Context c, ArrayList<MMediaReference> mediaList, CommonFields.FeedbackType feedbackType){
        mContext = c;
        mMediaList = mediaList;
        mFeedbackType = feedbackType;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is given, not attached, so the card's root layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_layout, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        // Uses the media type to pick both the thumbnail source and the type icon.
        MMediaReference imageItem = mMediaList.get(position);

        // Images and videos load from the file path through Glide with centre crop, and audio
        // shows the volume icon as its placeholder. A media type outside these three cases leaves
        // both views as they were.
        switch (imageItem.getMediaType()){
            case IMAGE: {
                Glide.with(mContext).load(imageItem.getAbsolutePath())
                        .centerCrop()
                        .into(holder.image);
                Drawable mDrawable = MediaUtil.getDrawableFromResource(mContext, R.drawable.ic_photo_accent, mContext.getTheme());
                holder.category.setImageDrawable(mDrawable);
                break;
            }
            case VIDEO: {
                Glide.with(mContext).load(imageItem.getAbsolutePath())
                        .centerCrop()
                        .into(holder.image);
                Drawable mDrawable = MediaUtil.getDrawableFromResource(mContext, R.drawable.ic_collection_video_accent_24dp, mContext.getTheme());
                holder.category.setImageDrawable(mDrawable);
                break;
            }
            case AUDIO: {
                Glide.with(mContext)
                        .load("")
                        .placeholder(R.drawable.ic_volume_up_24dp)
                        .centerCrop()
                        .into(holder.image);
                Drawable mDrawable = MediaUtil.getDrawableFromResource(mContext, R.drawable.ic_mic_accent, mContext.getTheme());
                holder.category.setImageDrawable(mDrawable);
                break;
            }
        }
    }

    public void setItemList(List<MMediaReference> mediaReferences){
        // The argument must be an ArrayList, or the cast throws ClassCastException; the list is
        // taken by reference and the whole view is rebound.
        mMediaList = (ArrayList<MMediaReference>) mediaReferences;
        notifyDataSetChanged();
    }

    public void addItem(MMediaReference mediaItem){
        // An item whose file does not exist is dropped without posting an event or inserting a
        // card.
        if(mediaItem.fileExists()) {

            // The event is posted before the item is added. A feedback type other than location or
            // route posts nothing but still adds the item.
            switch (mFeedbackType){
                case LOCATION: {
                    EventBus.getDefault().post(new MsgLocationMediaAdd(mediaItem));
                    break;
                }
                case ROUTE: {
                    EventBus.getDefault().post(new MsgRouteMediaAdd(mediaItem));
                    break;
                }
            }

            mMediaList.add(mediaItem);
            // The item was just appended, so lastIndexOf returns size minus one; for example, it
            // returns 3 when this is the fourth entry.
            notifyItemInserted(mMediaList.lastIndexOf(mediaItem));
            Log.d(TAG, "Media: " + mMediaList);

        }
    }

    public void deleteItem(int index){
        try{
            // The file behind the item is deleted first. Any exception here is printed and does
            // not stop the event or the list removal below.
            File file = new File(mMediaList.get(index).getAbsolutePath());
            boolean ret = file.delete();
            Log.d(TAG, "Media File deleted: " + ret);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The remove event carries the index and is posted while the item is still in the list.
        switch (mFeedbackType){
            case LOCATION: {
                EventBus.getDefault().post(new MsgLocationMediaRemove(index));
                break;
            }
            case ROUTE: {
                EventBus.getDefault().post(new MsgRouteMediaRemove(index));
                break;
            }
        }

        // remove(int) drops by position, and notifyItemRemoved shifts the later cards up; removing
        // index 1 of three items moves the old index 2 to 1.
        mMediaList.remove(index);
        notifyItemRemoved(index);
        Log.d(TAG, "Media: " + mMediaList);
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }
}

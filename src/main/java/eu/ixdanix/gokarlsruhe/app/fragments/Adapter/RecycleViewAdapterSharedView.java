/*
 * Shows a set of media references in a RecyclerView, each cell holding a large image and a small
 * type icon, with no add, delete or cancel actions. Binding picks the thumbnail source and the
 * icon by media type. A tap on the image is passed, with its adapter position, to a click listener
 * that is static, so every instance of this adapter shares it.
 */
package eu.ixdanix.gokarlsruhe.app.fragments.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewAdapterSharedView extends RecyclerView.Adapter<RecycleViewAdapterSharedView.DataObjectHolder> {

    private Context mContext;
    private int mLayoutResourceId;

    /**
     * Overwritten by the constructor; if null is passed, getItemCount reports zero and nothing is
     * bound.
     */
    private List<MMediaReference> mImageList = new ArrayList<>();

    /**
     * Static, so setting it through one instance changes it for all of them; it must be set before
     * the first tap.
     */
    private static MyClickListener myClickListener;

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    /**
     * Only the image view is made clickable; the type icon does not react to taps.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView category;
        ImageView image;

        public DataObjectHolder(View itemView) {
            super(itemView);
            category = (ImageView) itemView.findViewById(R.id.imageCategory);
            // Looks up imageView_media, while the feedback card uses imageThumbnail.
            image = (ImageView) itemView.findViewById(R.id.imageView_media);

            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the current adapter position, which is -1 if the item is being removed.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    public RecycleViewAdapterSharedView(Context c, int layoutResourceId, List<MMediaReference> imageList){
        mContext = c;
        mLayoutResourceId = layoutResourceId;
        mImageList = imageList;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the inflated view's own root layout params are not applied, so the
        // layout manager supplies default ones.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fb_media_image_large, null);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        MMediaReference imageItem = mImageList.get(position);

        // Images and videos load the file path with centre crop, and audio shows the volume
        // placeholder; each case sets its matching type icon. Other types leave a recycled cell
        // showing its previous content.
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

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mImageList != null ? mImageList.size() : 0;
    }
}

/*
 * Builds rows the same way as the category adapter, but over MSlogan entries, labelling each row
 * with the slogan's text in the same spinner item layout and text view.
 */
package eu.ixdanix.gokarlsruhe.app.fragments.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.model.MSlogan;

import java.util.List;

public class FBSloganAdapter extends BaseAdapter {

    private static final String TAG = "FBSloganAdapter";
    private static final boolean DEBUG = false;

    private LayoutInflater inflater;
    private List<MSlogan> mSloganList;

    public FBSloganAdapter(Context context, List<MSlogan> sloganList) {
        mSloganList = sloganList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return mSloganList != null ? mSloganList.size() : 0;
    }

    @Override
    public MSlogan getItem(int position) {
        return mSloganList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for each call; convertView is not reused.
        View view = inflater.inflate(R.layout.layout_fb_spinner_item, parent, false);

        TextView textViewCategory = (TextView) view.findViewById(R.id.textView_list_item_category);
        // With a null or empty list the row carries the fixed "No Categories" text, the same
        // string the category adapter uses; otherwise it shows the slogan's text.
        if(getCount() <= 0)
            textViewCategory.setText("No Categories");
        else
            textViewCategory.setText(mSloganList.get(position).getText());

        return view;
    }
}

/*
 * Supplies a list widget with one text row per MCategory, each row inflated from the spinner item
 * layout and labelled with the category's name. The constructor keeps the caller's list by
 * reference, so later changes to that list show up the next time rows are built.
 */
package eu.ixdanix.gokarlsruhe.app.fragments.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

import java.util.List;

public class FBCategoryAdapter extends BaseAdapter {

    private static final String TAG = "FBCategoryAdapter";
    private static final boolean DEBUG = DebugSettings.FB_CATEGORY_ADAPTER_DEBUG;

    private LayoutInflater inflater;
    private List<MCategory> mCategoryList;


    public FBCategoryAdapter(Context context, List<MCategory> categories) {
        mCategoryList = categories;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget gets zero rows instead of failing.
        return mCategoryList != null ? mCategoryList.size() : 0;
    }

    @Override
    public MCategory getItem(int position) {
        // There is no null check here, unlike getCount, so position must lie in 0 to getCount()
        // minus one.
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.layout_fb_spinner_item, parent, false);

        TextView textViewCategory = (TextView) view.findViewById(R.id.textView_list_item_category);
        // When the list is null or empty the row shows the fixed placeholder text; otherwise it
        // shows the name of the item at position.
        if(getCount() <= 0)
            textViewCategory.setText("No Categories");
        else
            textViewCategory.setText(mCategoryList.get(position).getName());

        return view;
    }
}

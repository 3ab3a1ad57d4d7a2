/*
 * Feeds a list view with news rows, each showing an MNews title and its last-modified time as day,
 * month, year and 24-hour time. Rows are recycled: a row is inflated only when no convertView is
 * handed in. Its two text views are then cached in a NewsViewHolder stored as the row's tag, so
 * rebinding a recycled row skips the view lookups.
 */
package eu.ixdanix.gokarlsruhe.app.fragments.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.model.MNews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsBaseAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<MNews> mNewsArrayList;

    public NewsBaseAdapter(Context context, List<MNews> mNewsArrayList) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mNewsArrayList = mNewsArrayList;
    }

    @Override
    public int getCount() {
        // There is no null check, so the list given to the constructor must not be null.
        return mNewsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder viewHolder;

        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.layout_ma_news_list_item, parent, false);

            viewHolder = new NewsViewHolder();
            viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_list_item_news);
            viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textView_list_item_news_date);

            convertView.setTag(viewHolder);

        } else {

            // A recycled row carries the holder set when it was inflated, so this cast holds for
            // rows this adapter created.
            viewHolder = (NewsViewHolder) convertView.getTag();

        }

        MNews news = mNewsArrayList.get(position);
        String text = news.getTitle();
        viewHolder.textViewTitle.setText(text);

        // The value is treated as epoch milliseconds, which is what java.util.Date expects.
        long timeStamp = news.getEntityHeader().getTimestampLastModified();
        // The pattern gives two-digit day and month, a four-digit year, two spaces, then 24-hour
        // hours and minutes, rendered in the device's default time zone; a new formatter is built
        // on every bind.
        String dateString = new SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.GERMANY).format(new Date(timeStamp));
        viewHolder.textViewDate.setText(dateString);

        return convertView;
    }

    /**
     * Caches the title and date views, so findViewById runs once per inflated row rather than once
     * per bind.
     */
    static class NewsViewHolder {
        TextView textViewTitle;
        TextView textViewDate;
    }

}

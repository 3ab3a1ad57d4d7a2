/*
 * Reads one stored feedback from the local database by the id in the intent, then closes the
 * database. It fills text views with the feedback's fields and with a send state worked out from
 * the received timestamps of the feedback and its media. The media references are shown in a
 * horizontal list.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.fragments.Adapter.RecycleViewAdapterSharedView;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One of the user's feedbacks, given by its id under "LIST_ITEM_ID": date, slogan, category,
 * rating, description, whether it has been sent, and its media.
 */
public class SharedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_shared)));
        }

        DBHelper dbHelper = DBHelper.getInstance(this);
        MAbstractFeedback feedback = dbHelper.getFeedbackById(getIntent().getLongExtra("LIST_ITEM_ID", -1L));
        // Closed right after the read; everything below uses the object already loaded.
        dbHelper.dbClose();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm", DebugSettings.LOCALE);
        // Shows the feedback's creation time.
        setText(R.id.shared_date, sdf.format(new Date(feedback.getEntityHeader().getTimestampCreated())));
        setText(R.id.shared_slogan, feedback.getSlogan().getText());
        // Only the first category is shown; FeedbackActivity hands over exactly one.
        setText(R.id.shared_category, feedback.getCategories().get(0).getName());
        // The rating's number is the index into rating_names.
        setText(R.id.shared_rating, getResources().getStringArray(R.array.rating_names)[feedback.getJudgement().getNumber()]);
        setText(R.id.shared_description, feedback.getDescription());

        // Starts as true, so a feedback without media counts as fully sent once its header is
        // received.
        boolean mediaSent = true;
        for (MMediaReference mr : feedback.getMediaReferences()) {
            mediaSent &= mr.getEntityHeader().getTimestampReceived() != MEntityHeader.NOT_RECEIVED;
        }
        // There are three states. A header not received means nothing was sent; a received header
        // with every medium received means sent; a received header with any medium missing gives
        // text_sent_media. For example, a received header with one of two media still NOT_RECEIVED
        // shows text_sent_media.
        int state = feedback.getEntityHeader().getTimestampReceived() == MEntityHeader.NOT_RECEIVED ? R.string.text_sent_nothing
                : mediaSent ? R.string.text_sent : R.string.text_sent_media;
        setText(R.id.shared_state, getString(state));

        RecyclerView media = (RecyclerView) findViewById(R.id.shared_media);
        media.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecycleViewAdapterSharedView adapter = new RecycleViewAdapterSharedView(this,
                R.layout.layout_fb_media_image_large, feedback.getMediaReferences());
        adapter.setOnItemClickListener(new RecycleViewAdapterSharedView.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The media are only shown here.
            }
        });
        media.setAdapter(adapter);
    }

    private void setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }
}

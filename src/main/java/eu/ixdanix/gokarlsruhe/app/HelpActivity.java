/*
 * Builds a help screen of collapsible sections, each with a title and a body text. Each HelpEntry
 * holds the two string resource ids and an expanded flag. The list is created on first launch or
 * read back from the saved Bundle, and each entry is then inflated into an item view appended to
 * the screen's root layout. Taps change the expanded flag on the same HelpEntry objects, so saving
 * the list in onSaveInstanceState keeps the user's open sections across recreation.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.common.HelpEntry;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

import java.util.ArrayList;
import java.util.Arrays;

public class HelpActivity extends AppCompatActivity {

    /**
     * Bundle key for the whole entry list; each entry's expanded flag is saved with it.
     */
    private static final String KEY_ARRAY_LIST = "key_array_list";
    /**
     * Holds the entries in display order. The click listeners change these same objects, so this
     * list always reflects what is currently expanded.
     */
    private ArrayList<HelpEntry> mHelpEntries;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList only accepts Parcelable elements, so HelpEntry must implement
        // Parcelable for this save to compile.
        outState.putParcelableArrayList(KEY_ARRAY_LIST, mHelpEntries);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A fresh start builds the fixed list of eleven entries in the order they appear on
        // screen. After recreation the saved list replaces it, and each entry keeps its expanded
        // flag.
        if (savedInstanceState == null) {
            //only to restore entry.IsExpanded()
            mHelpEntries = new ArrayList<>(
                    Arrays.asList(
                            new HelpEntry(R.string.help_title_howTo_sign_in, R.string.help_text_howTo_sign_in),
                            new HelpEntry(R.string.help_title_howTo_sign_in_account, R.string.help_text_howTo_sign_in_account),
                            new HelpEntry(R.string.help_title_howTo_create_Feedback, R.string.help_text_howTo_create_Feedback),
                            new HelpEntry(R.string.help_title_howTo_select_Location, R.string.help_text_howTo_select_Loaction),
                            new HelpEntry(R.string.help_title_howTo_record_Track, R.string.help_text_howTo_record_Track),
                            new HelpEntry(R.string.help_title_howTo_add_media, R.string.help_text_howTo_add_media),
                            new HelpEntry(R.string.help_title_howTo_send_feedback, R.string.help_text_howTo_send_feedback),
                            new HelpEntry(R.string.help_title_feedback_sending_issue, R.string.help_text_feedback_sending_issue),
                            new HelpEntry(R.string.help_title_settings_notification, R.string.help_text_settings_notofication),
                            new HelpEntry(R.string.help_title_settings_media_upload_on_wifi, R.string.help_text_settings_media_upload_on_wifi),
                            new HelpEntry(R.string.help_title_settings_loc_accuracy, R.string.help_text_settings_loc_accuracy)
                    ));
        } else {
            // Returns null if the key is absent, which the check below guards against.
            mHelpEntries = savedInstanceState.getParcelableArrayList(KEY_ARRAY_LIST);
        }

        // With a null list no sections are added and the root layout stays as the layout file
        // defines it.
        if (mHelpEntries != null) {
            for (final HelpEntry helpEntry : mHelpEntries) {
                addHelpTabs(helpEntry);
            }
        }
    }


    /**
     * Inflates one item view for the entry, fills in its title and text, applies its current
     * expanded state and appends it to the root layout. It must run after setContentView, because
     * it finds the root through findViewById.
     */
    private void addHelpTabs(final HelpEntry helpEntry) {

        final LinearLayout linearLayoutRoot = (LinearLayout) findViewById(R.id.Help_Linear_Layout_Reiter);


        final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_he_item, null);

        // The listener captures this entry and its own item view, so each item toggles only
        // itself.
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flipping the flag on the shared entry object is what lets onSaveInstanceState
                // persist the change.
                helpEntry.setExpanded(!helpEntry.isExpanded());
                TextView textViewTitle = (TextView) linearLayout.findViewById(R.id.help_entry_title);
                textViewTitle.setSelected(helpEntry.isExpanded());
                TextView textViewText = (TextView) linearLayout.findViewById(R.id.help_entry_text);
                setVisibility(textViewText, helpEntry.isExpanded());

            }

        });


        TextView textViewTitle = (TextView) linearLayout.findViewById(R.id.help_entry_title);
        textViewTitle.setText(helpEntry.getTitle());
        TextView textViewText = (TextView) linearLayout.findViewById(R.id.help_entry_text);
        textViewText.setText(helpEntry.getStringResource());
        // The initial state is applied at build time, so an entry restored as expanded appears
        // open right away.
        textViewTitle.setSelected(helpEntry.isExpanded());
        setVisibility(textViewText, helpEntry.isExpanded());


        linearLayoutRoot.addView(linearLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_help)));
        }
    }

    /**
     * GONE removes the body from layout entirely, unlike INVISIBLE, so collapsed sections take no
     * space.
     */
    private void setVisibility(View view, boolean isExpanded) {
        if (isExpanded) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

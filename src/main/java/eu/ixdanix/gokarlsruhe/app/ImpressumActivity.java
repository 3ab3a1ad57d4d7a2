/*
 * Shows a legal information screen made of six fixed collapsible sections. Each section is a title
 * view from the layout, a body view and a boolean flag. In onCreate the flags are restored from
 * the Bundle when one exists. Each section's views are then looked up, its current state is
 * applied, and a click listener is wired to the title. onSaveInstanceState writes the six flags
 * back under their keys, so sections the user opened stay open after recreation.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

public class ImpressumActivity extends AppCompatActivity {

    /**
     * Bundle keys, one per section, each paired with the matching isExpanded flag in save and
     * restore.
     */
    private static final String EXPANDED_ANBIETER = "expanded_anbieter";
    private static final String EXPANDED_URHEBER = "expanded_urheber";
    private static final String EXPANDED_FORSCHUNG = "expanded_forschung";
    private static final String EXPANDED_ENTWICKLER = "expanded_entwickler";
    private static final String EXPANDED_DATENSCHUTZ = "expanded_datenschutz";
    private static final String EXPANDED_PARTNER = "expanded_partner";


    /**
     * Expansion flags; all start false, so every section is collapsed on first launch. Each is
     * changed only by its own title's listener.
     */
    private boolean isExpandedAnbieter = false;
    private boolean isExpandedUrheber = false;
    private boolean isExpandedForschung = false;
    private boolean isExpandedEntwickler = false;
    private boolean isExpandedDatenschutz = false;
    private boolean isExpandedPartner = false;

    /**
     * Views are kept in fields so the anonymous listeners can update the title's selected state
     * and the body's visibility.
     */
    private TextView titleForschung;
    private TextView expandedTextForschung;
    private TextView titleEntwickler;
    private TextView expandedTextEntwickler;
    private TextView titleAnbieter;
    private TextView expandedTextAnbieter;
    private TextView titleUrheber;
    private TextView expandedTextUrheber;
    private TextView titleDatenschutz;
    private TextView expandedTextDatenschutz;
    private TextView titlePartner;
    /**
     * The partner body is a LinearLayout rather than a TextView. setVisibility takes any View, so
     * it is handled the same way.
     */
    private LinearLayout impressum_text_partner;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All six flags are written each time, including false ones, so restore never depends on a
        // missing key.
        outState.putBoolean(EXPANDED_ANBIETER, isExpandedAnbieter);
        outState.putBoolean(EXPANDED_URHEBER, isExpandedUrheber);
        outState.putBoolean(EXPANDED_FORSCHUNG, isExpandedForschung);
        outState.putBoolean(EXPANDED_ENTWICKLER, isExpandedEntwickler);
        outState.putBoolean(EXPANDED_DATENSCHUTZ, isExpandedDatenschutz);
        outState.putBoolean(EXPANDED_PARTNER, isExpandedPartner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Restoring happens before the views are set up, so the state applied below is the saved
        // one. getBoolean yields false for an absent key.
        if (savedInstanceState != null) {
            isExpandedAnbieter = savedInstanceState.getBoolean(EXPANDED_ANBIETER);
            isExpandedUrheber = savedInstanceState.getBoolean(EXPANDED_URHEBER);
            isExpandedForschung = savedInstanceState.getBoolean(EXPANDED_FORSCHUNG);
            isExpandedEntwickler = savedInstanceState.getBoolean(EXPANDED_ENTWICKLER);
            isExpandedDatenschutz = savedInstanceState.getBoolean(EXPANDED_DATENSCHUTZ);
            isExpandedPartner = savedInstanceState.getBoolean(EXPANDED_PARTNER);
        }


        // Every section follows the same pattern: look up the title and body, and if the title
        // exists, apply the state and attach a toggle.
        titleForschung = (TextView) findViewById(R.id.impressum_title_forschung);
        expandedTextForschung = (TextView) findViewById(R.id.impressum_text_forschung);

        // When the layout has no such title, the section gets no initial state and no listener.
        // Its body then keeps whatever visibility the layout gives it.
        if (titleForschung != null) {
            // The title's selected state mirrors the flag, giving it a distinct look while open.
            titleForschung.setSelected(isExpandedForschung);
            setVisibility(expandedTextForschung, isExpandedForschung);

            titleForschung.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap inverts the flag and re-applies it. For example, true becomes
                    // false, the title is unselected and the body is set to GONE.
                    isExpandedForschung = !isExpandedForschung;
                    titleForschung.setSelected(isExpandedForschung);
                    setVisibility(expandedTextForschung, isExpandedForschung);

                }
            });
        }

        // The developer section, wired the same way as the others.
        titleEntwickler = (TextView) findViewById(R.id.impressum_title_entwickler);
        expandedTextEntwickler = (TextView) findViewById(R.id.impressum_text_entwickler);

        if (titleEntwickler != null) {
            titleEntwickler.setSelected(isExpandedEntwickler);
            setVisibility(expandedTextEntwickler, isExpandedEntwickler);

            titleEntwickler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isExpandedEntwickler = !isExpandedEntwickler;
                    titleEntwickler.setSelected(isExpandedEntwickler);
                    setVisibility(expandedTextEntwickler, isExpandedEntwickler);

                }
            });
        }

        // Section built from the anbieterkennzeichnung title and text ids.
        titleAnbieter = (TextView) findViewById(R.id.impressum_title_anbieterkennzeichnung);
        expandedTextAnbieter = (TextView) findViewById(R.id.impressum_text_anbieterkennzeichnung);

        if (titleAnbieter != null) {
            titleAnbieter.setSelected(isExpandedAnbieter);
            setVisibility(expandedTextAnbieter, isExpandedAnbieter);

            titleAnbieter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isExpandedAnbieter = !isExpandedAnbieter;
                    titleAnbieter.setSelected(isExpandedAnbieter);
                    setVisibility(expandedTextAnbieter, isExpandedAnbieter);

                }
            });
        }

        // Section built from the urheberrecht title and text ids.
        titleUrheber = (TextView) findViewById(R.id.impressum_title_urheberrecht);
        expandedTextUrheber = (TextView) findViewById(R.id.impressum_text_urheberrecht);

        if (titleUrheber != null) {
            titleUrheber.setSelected(isExpandedUrheber);
            setVisibility(expandedTextUrheber, isExpandedUrheber);

            titleUrheber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isExpandedUrheber = !isExpandedUrheber;
                    titleUrheber.setSelected(isExpandedUrheber);
                    setVisibility(expandedTextUrheber, isExpandedUrheber);

                }
            });
        }

        // Section built from the datenschutz title and text ids.
        titleDatenschutz = (TextView) findViewById(R.id.impressum_title_datenschutz);
        expandedTextDatenschutz = (TextView) findViewById(R.id.impressum_text_datenschutz);

        if (titleDatenschutz != null) {
            titleDatenschutz.setSelected(isExpandedDatenschutz);
            setVisibility(expandedTextDatenschutz, isExpandedDatenschutz);

            titleDatenschutz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isExpandedDatenschutz = !isExpandedDatenschutz;
                    titleDatenschutz.setSelected(isExpandedDatenschutz);
                    setVisibility(expandedTextDatenschutz, isExpandedDatenschutz);

                }
            });
        }

        // The partner section uses a layout container as its body instead of a single text view.
        titlePartner = (TextView) findViewById(R.id.impressum_title_partner);
        impressum_text_partner = (LinearLayout) findViewById(R.id.impressum_text_partner);

        if (titlePartner != null) {
            titlePartner.setSelected(isExpandedPartner);
            setVisibility(impressum_text_partner, isExpandedPartner);

            titlePartner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isExpandedPartner = !isExpandedPartner;
                    titlePartner.setSelected(isExpandedPartner);
                    setVisibility(impressum_text_partner, isExpandedPartner);

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Sets the title in onResume rather than onCreate, so it is set again each time the
            // screen comes back to the foreground.
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_impressum)));
        }
    }

    /**
     * GONE removes a collapsed body from layout, so the sections below move up.
     */
    private void setVisibility(View view, boolean isExpanded) {
        if (isExpanded) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

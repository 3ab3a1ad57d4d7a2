/*
 * Shows a consent dialog that lists three expandable information entries and two checkboxes, and
 * lets the user continue only once both boxes are checked. onCreateDialog inflates the layout,
 * wires the continue button and both checkboxes, and builds one row per DataProtectionEntry
 * through createItem. Each row keeps its expanded flag on its own entry object, and clicking the
 * row flips that flag. The host must call setDialogListener before the continue button is clicked,
 * because the click handler calls onContinue on that listener.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;

public class DPDialogFragment extends AppCompatDialogFragment implements CompoundButton.OnCheckedChangeListener{
    private static final String TAG = DPDialogFragment.class.getSimpleName();
    /**
     * When true, a continue click also writes the approval flag to shared preferences and logs it
     * read back, and each row click logs its expanded state.
     */
    private static final boolean DEBUG = true;

    /**
     * Receives the single callback fired after the continue button closes the dialog.
     */
    public interface DialogListener {
        void onContinue();
    }

    /**
     * Holds the four resource ids for one row plus a mutable expanded flag. The ids are fixed at
     * construction, and only the row's click handler changes the flag. As an inner class, each
     * instance belongs to one dialog fragment.
     */
    public class DataProtectionEntry {
        private boolean isExpanded = false;
        private int mDrawableResId;
        private int mTitleResId;
        private int mSubTitleResId;
        private int mContentResId;

        public DataProtectionEntry(int mDrawableResId, int mTitleResId, int mSubTitleResId, int mContentResId) {
            this.mDrawableResId = mDrawableResId;
            this.mTitleResId = mTitleResId;
            this.mSubTitleResId = mSubTitleResId;
            this.mContentResId = mContentResId;
        }

        public int getDrawableResId() {
            return mDrawableResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getSubTitleResId() {
            return mSubTitleResId;
        }

        public int getContentResId() {
            return mContentResId;
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }
    }



    /**
     * Stays null until setDialogListener is called.
     */
    private DialogListener mDialogListener;
    private CheckBox cBoxApproval_1;
    private CheckBox cBoxApproval_2;
    private Button btnContinue;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent, so the builder's setView attaches it, and the root's XML
        // layout params are not resolved against a parent.
        final FrameLayout dialogRootView =
                (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_data_protection_dialog, null);

        btnContinue = (Button) dialogRootView.findViewById(R.id.button_datap_continue);
        // Starts disabled; only onCheckedChanged enables it, and only once both checkboxes are
        // checked.
        btnContinue.setEnabled(false);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DEBUG) {
                    Log.d(TAG, "Weiter clicked");
                    // commit writes synchronously, so the read-back logged on the next line
                    // already sees true.
                    getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(SharedPrefs.SP_DATA_PROTECTION_APPROVAL, true).commit();
                    Log.d(TAG, "SP_DATA_PROTECTION_APPROVAL: " +
                            getActivity().getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE).
                                    getBoolean(SharedPrefs.SP_DATA_PROTECTION_APPROVAL, false));
                }
                // Closes the dialog before notifying the listener; mDialogListener must be
                // non-null here or this throws NullPointerException.
                getDialog().cancel();
                mDialogListener.onContinue();
            }
        });

        cBoxApproval_1 = (CheckBox) dialogRootView.findViewById(R.id.checkbox_datap_approval_1);
        // Both checkboxes share this fragment as listener, so a change on either one re-runs the
        // same both-checked test.
        cBoxApproval_1.setOnCheckedChangeListener(this);

        cBoxApproval_2 = (CheckBox) dialogRootView.findViewById(R.id.checkbox_datap_approval_2);
        cBoxApproval_2.setOnCheckedChangeListener(this);

        // Built anew on every onCreateDialog, so each entry's expanded flag starts false whenever
        // the dialog is created.
        final ArrayList<DataProtectionEntry> mEntries = new ArrayList<>(Arrays.asList(
                new DataProtectionEntry(R.drawable.ic_person_dgrey_24dp,
                        R.string.datap_title_identity, R.string.datap_sub_title_identity, R.string.datap_text_identity),
                new DataProtectionEntry(R.drawable.ic_assignment_dgrey_24dp,
                        R.string.datap_title_demo, R.string.datap_sub_title_demo, R.string.datap_text_demo),
                new DataProtectionEntry(R.drawable.ic_shared_dgrey,
                        R.string.datap_title_beitraege, R.string.datap_sub_title_beitraege, R.string.datap_text_beitraege)
        ));

        LinearLayout dialogLinearLayoutView = (LinearLayout) dialogRootView.findViewById(R.id.linearLayout_root_data_protection);
        // Rows are added in list order, one view per entry.
        for (DataProtectionEntry e: mEntries) {
            dialogLinearLayoutView.addView(createItem(e));
        }

        builder
                .setView(dialogRootView)
                .setTitle(getActivity().getResources().getString(R.string.datap_dialog_title));

        return builder.create();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores its arguments and reads both boxes directly. For example, checking box 1 while
        // box 2 is unchecked leaves the button disabled, and unchecking either box later disables
        // it again.
        if(cBoxApproval_1.isChecked() && cBoxApproval_2.isChecked()){
            btnContinue.setEnabled(true);
        } else {
            btnContinue.setEnabled(false);
        }
    }

    /**
     * Wraps the inflated item in a fresh LinearLayout that carries a bottom margin, fills the icon
     * and three texts from the entry's resource ids, and attaches a click handler that toggles the
     * entry.
     */
    private View createItem(final DataProtectionEntry entry) {

        // The dimension resource converted to whole pixels for the current screen density.
        final int inPixelMargin = getResources().getDimensionPixelSize(R.dimen.margin);

        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Only a bottom margin is set, which spaces consecutive rows apart.
        linearlayoutParams.setMargins(0,0,0, inPixelMargin);

        final LinearLayout itemLayout = new LinearLayout(getActivity());
        itemLayout.setLayoutParams(linearlayoutParams);

        final LinearLayout linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_data_protection_item, null);
        itemLayout.addView(linearLayout);

        // On Click Listener
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag first, so the selector image and the content visibility below
                // both follow the new value. For example, a collapsed row becomes expanded and its
                // text becomes VISIBLE.
                entry.setExpanded(!entry.isExpanded());

                // The lookup is scoped to this row's layout, so a click only changes that row's
                // own views.
                ImageView imageViewEntry = (ImageView) linearLayout.findViewById(R.id.imageView_selector);
                imageViewEntry.setSelected(entry.isExpanded());

                TextView textViewText = (TextView) linearLayout.findViewById(R.id.textView_data_protection_entry);
                setVisibility(textViewText, entry.isExpanded());
                if(DEBUG) Log.d(TAG, "isExpanded: " + entry.isExpanded());
            }
        });

        ImageView imageViewIcon = (ImageView) linearLayout.findViewById(R.id.image_title_icon);
        imageViewIcon.setImageDrawable(MediaUtil.getDrawableFromResource(getActivity(), entry.getDrawableResId(), null));

        TextView textViewTitle = (TextView) linearLayout.findViewById(R.id.textView_data_protection_title);
        textViewTitle.setText(entry.getTitleResId());

        TextView textViewSubTitle = (TextView) linearLayout.findViewById(R.id.textView_data_protection_sub_title);
        textViewSubTitle.setText(entry.getSubTitleResId());

        TextView textViewContent = (TextView) linearLayout.findViewById(R.id.textView_data_protection_entry);
        // The content text is filled even while hidden, so expanding a row only changes its
        // visibility.
        textViewContent.setText(entry.getContentResId());

        return itemLayout;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a collapsed entry's text takes no space in the row.
     */
    private void setVisibility(View view, boolean isExpanded) {
        if(isExpanded) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the continue button is clicked; the listener is held only in this
     * field.
     */
    public void setDialogListener(DialogListener mDialogListener) {
        this.mDialogListener = mDialogListener;
    }
}

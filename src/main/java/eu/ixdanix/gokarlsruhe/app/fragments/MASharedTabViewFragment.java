/*
 * Shows the user's feedbacks as two swipeable pages under a tab bar, each page an
 * MASharedLRFragment for one FeedbackType. The selected tab lives in mSelectedView, which carries
 * it from a setSelectedView call made before the view exists, through view destruction
 * (onDestroyView), and across process recreation (the saved state bundle). updateLists reaches the
 * pages through the child fragment manager and refreshes only those whose views exist.
 */
package eu.ixdanix.gokarlsruhe.app.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

/**
 * The user's feedbacks in two tabs: locations (tab 0) and routes (tab 1).
 */
public class MASharedTabViewFragment extends Fragment {

    /**
     * Bundle key under which onSaveInstanceState stores the current tab and onCreate reads it
     * back.
     */
    private static final String KEY_SELECTED_VIEW = "key_selected_view";

    /**
     * Set only between onCreateView and onDestroyView, so setSelectedView and onSaveInstanceState
     * check it for null before use.
     */
    private ViewPager mViewPager;
    /** The tab to show; kept when MainActivity chooses it before the view exists. */
    private int mSelectedView;

    public MASharedTabViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first creation nothing is restored, so mSelectedView keeps any earlier
        // setSelectedView value, or 0 (locations).
        if (savedInstanceState != null) {
            mSelectedView = savedInstanceState.getInt(KEY_SELECTED_VIEW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_shared_tab_view, container, false);
        // The number of titles sets the page count; only position 0 maps to LOCATION and every
        // other position to ROUTE, so a two-title array gives tab 0 locations and tab 1 routes.
        final String[] titles = getResources().getStringArray(R.array.shared_tab_titles);
        mViewPager = (ViewPager) view.findViewById(R.id.shared_view_pager);
        // The child fragment manager makes the pages children of this fragment, which is where
        // updateLists looks for them.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MASharedLRFragment.newInstance(position == 0
                        ? CommonFields.FeedbackType.LOCATION : CommonFields.FeedbackType.ROUTE);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.shared_tab_layout)).setupWithViewPager(mViewPager);
        // Applies a tab chosen earlier: setSelectedView(1) before the view existed opens the
        // routes tab here.
        mViewPager.setCurrentItem(mSelectedView);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Read before mViewPager is cleared, so a recreated view returns to the tab the user left.
        mSelectedView = mViewPager.getCurrentItem();
        mViewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // While the view is alive the pager holds the current tab; after onDestroyView only
        // mSelectedView does.
        outState.putInt(KEY_SELECTED_VIEW, mViewPager != null ? mViewPager.getCurrentItem() : mSelectedView);
    }

    /** Shows tab 0 (locations) or 1 (routes), now or once the view exists. */
    public void setSelectedView(int tab) {
        // Stored even when the pager exists, so the choice also survives a later view recreation.
        mSelectedView = tab;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(tab);
        }
    }

    /** Reloads the tabs whose lists are shown; the others load when they are created. */
    public void updateLists() {
        // Does nothing while the fragment is not added to an activity.
        if (isAdded()) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                // Pages without a view are skipped.
                if (f instanceof MASharedLRFragment && f.getView() != null) {
                    ((MASharedLRFragment) f).updateList();
                }
            }
        }
    }
}

package eu.ixdanix.gokarlsruhe.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.ixdanix.gokarlsruhe.app.R;

/**
 * Dashboard of MainActivity: the latest news above the user's latest feedbacks.
 */
public class MAMainFragment extends Fragment {

    private static final String NEWS_TAG = "MAIN_NEWS";
    private static final String SHARED_LR_TAG = "MAIN_SHARED_LR";

    public MAMainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_main, container, false);
        // The children are added only once. After recreation the child manager restores both, so
        // checking the news tag covers both.
        if (getChildFragmentManager().findFragmentByTag(NEWS_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.main_news_container, new MAMainNewsFragment(), NEWS_TAG)
                    .add(R.id.main_sharedlr_container, new MAMainSharedLRFragment(), SHARED_LR_TAG)
                    .commit();
        }
        return view;
    }

    /**
     * Shows the current user's feedbacks again. MainActivity may call this before the dashboard is
     * attached; the list is then built when its view is created.
     */
    public void updateSharedLRList() {
        // The child fragment manager may only be used once this fragment is attached.
        if (isAdded()) {
            MAMainSharedLRFragment sharedLR = (MAMainSharedLRFragment) getChildFragmentManager().findFragmentByTag(SHARED_LR_TAG);
            // The child is null until the transaction above has been carried out.
            if (sharedLR != null) {
                sharedLR.refreshSharedLRList();
            }
        }
    }
}

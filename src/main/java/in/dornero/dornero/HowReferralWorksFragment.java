package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Explains Refer & Earn; opened from the Refer & Earn screen.
 */
public class HowReferralWorksFragment extends Fragment {
    MainActivity mainActivity;

    public HowReferralWorksFragment() {
        // Required empty public constructor
    }

    /**
     * Hides the bottom bar and puts a back arrow on the activity's shared toolbar, as the other
     * screens opened from a tab do.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_how_referral_works, container, false);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.showBottomBar(false);
        mainActivity.setTitle("How It Works");
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationContentDescription("Back");
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return rootView;
    }
}

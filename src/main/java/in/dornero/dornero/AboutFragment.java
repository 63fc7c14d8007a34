/*
 * Builds the "More" menu screen and hands each menu choice to the shared MainActivity.
 * onCreateView inflates the layout, puts the activity's bottom bar, title and toolbar into this
 * screen's state, and binds each row to a handler. Each handler creates a new destination
 * fragment, passes it to MainActivity.switchFragment and usually sets the title afterwards. The
 * activity is reached either through getActivity() or through DorneroApplication's current
 * activity, and both are cast to MainActivity. The logout row only forwards to
 * MainActivity.logout.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutFragment extends Fragment {
    /**
     * Holds the layout inflated by the latest onCreateView call, which replaces it each time the
     * view is rebuilt.
     */
    private View rootView = null;

    public LinearLayout expandFaq;

    public TextView tv;
    public TextView expandVersion;
    public TextView tv2;
    public TextView tv0;
    public TextView info_aboutUs;

    /**
     * Each destination field below is reassigned with a fresh instance on every click, so it only
     * ever refers to the most recently opened screen.
     */
    FaqFragment faqFragment;
    VersionFragment versionFragment;
    AboutusFragment aboutusFragment;
    ProfileFragment profileFragment;

    PaymentFragment paymentFragment;
    public TextView tv3;
    public TextView tv4;
    public TextView tv5;
    public TextView tv6;
    ScrapReminderFragment scrapReminderFragment;
    ManageScrapReminderFragment manageScrapReminderFragment;
    ManageAddress manageAddress;
    public TextView tv7;
    ToiletMap toiletMap;
    public TextView tv8;

    public TextView tv9 = null;

    public TextView logoutTextView = null;
    public View v, v2;


    /**
     * Set in onCreateView; the click handlers fetch the activity again into locals instead of
     * reading this field.
     */
    MainActivity mainActivity;

    ReferAndEarnFragment referAndEarnFragment;

    //RedeemDorneroCredit
    RedeemDorneroCreditFragment redeemDorneroCreditFragment;


    public AboutFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate AboutFrag!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // The cast assumes the current activity is a MainActivity; any other activity throws
        // ClassCastException, and a null result fails on the next line.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        // Index 3 is this screen's bottom-bar tab, and the selectTabAtPosition call further down
        // uses the same index, so both must change together.
        mainActivity.bottomBar.setDefaultTabPosition(3);
        mainActivity.setTitle(R.string.title_fragment_more);
        mainActivity.showBottomBar(true);
        mainActivity.bottomBar.setVisibility(View.VISIBLE);
        // Clears whatever navigation icon a sub-screen such as AboutusFragment left on the shared
        // toolbar, because this is a top-level screen.
        mainActivity.toolbar.setNavigationIcon(null);

        tv = (TextView) rootView.findViewById(R.id.faq_view);
        tv2 = (TextView) rootView.findViewById(R.id.version_view);
        tv0 = (TextView) rootView.findViewById(R.id.about_view);
        tv3 = (TextView) rootView.findViewById(R.id.profile_view);
        tv5 = (TextView) rootView.findViewById(R.id.scrap_reminder_view);
        tv6 = (TextView) rootView.findViewById(R.id.show_address);
        tv7 = (TextView) rootView.findViewById(R.id.toilet_near_you);
        tv8 = (TextView) rootView.findViewById(R.id.referAndEarn);
        tv9 = (TextView) rootView.findViewById(R.id.dorneroCredit);
        logoutTextView = (TextView) rootView.findViewById(R.id.logout);


        // Selects tab 3 after the views are found, so the highlighted tab matches the default
        // position set above.
        mainActivity.bottomBar.selectTabAtPosition(3);

        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the activity up when the click happens rather than reusing the field
                // captured when the view was created.
                MainActivity mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
                mainActivity.logout();

            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("clicked on FAQ");
                toggle_contents(v);
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("Clicked on version");
                toggle_contents2(v);

            }
        });

        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("Clicked on AboutUS");
                toggle_contents0(v);

            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("Clicked on Profile");
                toggle_contents3(v);

            }
        });

        tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("Clicked on Scrap Reminder");
                toggle_contents5(v);

            }
        });

        tv6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("Clicked on Addressess");
                toggle_contents6(v);
            }
        });

        tv7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("Clicked on Toilets Near You");
                toggle_contents7(v);
            }
        });

        tv8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_contents8(v);
            }
        });
        tv9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle_contents9(v);
            }
        });

        return rootView;
    }

    /**
     * Uses getActivity(), which returns null once the fragment is detached. The title is set after
     * switchFragment, so it replaces any title the new fragment sets while switching.
     */
    public void toggle_contents(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        faqFragment = new FaqFragment();
        mainActivity.switchFragment(faqFragment);
        mainActivity.setTitle("FAQs");
    }

    public void toggle_contents2(View v) {

        MainActivity mainActivity = (MainActivity) getActivity();
        versionFragment = new VersionFragment();
        mainActivity.switchFragment(versionFragment);
        mainActivity.setTitle("Version");
    }

    public void toggle_contents0(View v) {

        MainActivity mainActivity = (MainActivity) getActivity();
        aboutusFragment = new AboutusFragment();
        mainActivity.switchFragment(aboutusFragment);
        mainActivity.setTitle("About Us");
    }

    /**
     * Sets no title after switching, so the title comes from ProfileFragment or remains the
     * current one; the "0" argument is passed through unchanged.
     */
    public void toggle_contents3(View v) {

        MainActivity mainActivity = (MainActivity) getActivity();
        profileFragment = ProfileFragment.newInstance("0");
        mainActivity.switchFragment(profileFragment);
    }

    /**
     * Same pattern as the other handlers, opening PaymentFragment under the "Payment Options"
     * title.
     */
    public void toggle_contents4(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
       paymentFragment = new PaymentFragment();
        mainActivity.switchFragment(paymentFragment);
        mainActivity.setTitle("Payment Options");
    }

    public void toggle_contents5(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        manageScrapReminderFragment = new ManageScrapReminderFragment();
        mainActivity.switchFragment(manageScrapReminderFragment);
        mainActivity.setTitle("Scrap Reminders");
    }

    /**
     * Reaches MainActivity through DorneroApplication instead of getActivity(), so it does not
     * depend on this fragment still being attached.
     */
    public void toggle_contents6(View v) {

        MainActivity mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        manageAddress = new ManageAddress();
        mainActivity.switchFragment(manageAddress);
        mainActivity.setTitle("Addresses");
    }

    public void toggle_contents7(View v) {
        MainActivity mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        toiletMap = new ToiletMap();
        mainActivity.switchFragment(toiletMap);
        mainActivity.setTitle("Toilets Near You");
    }

    public void toggle_contents8(View v) {

        MainActivity mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        referAndEarnFragment = new ReferAndEarnFragment();
        mainActivity.switchFragment(referAndEarnFragment);
        // Takes the title from a string resource rather than a literal, unlike most of the other
        // handlers.
        mainActivity.setTitle(R.string.title_fragment_refer_and_earn);
    }

    /**
     * Sets no title, leaving it to RedeemDorneroCreditFragment or to the title already shown.
     */
    public void toggle_contents9(View v) {

        MainActivity mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        redeemDorneroCreditFragment = new RedeemDorneroCreditFragment();

        mainActivity.switchFragment(redeemDorneroCreditFragment);
    }
}

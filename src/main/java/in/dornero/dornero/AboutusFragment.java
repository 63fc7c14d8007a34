/*
 * Shows the About Us screen inside the shared MainActivity. onCreateView inflates the layout,
 * hides the bottom bar, sets the title and places a back arrow on the shared toolbar. Tapping the
 * arrow pops the fragment back stack, which returns to the previous screen when switchFragment
 * added this one to the stack.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutusFragment extends Fragment {
    private View rootView = null;
    MainActivity mainActivity;



    public AboutusFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);


        // The cast assumes the current activity is a MainActivity, the same one that opened this
        // screen.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();

        mainActivity.showBottomBar(false);
        mainActivity.setTitle("About Us");

        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationContentDescription("Back");
        // This listener replaces any earlier one on the shared toolbar, and it remains attached
        // until another screen changes it.
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        return rootView;
    }


}

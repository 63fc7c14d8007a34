package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import in.dornero.dornero.adapters.CalculateRateCardAdapter;
import in.dornero.dornero.entities.RateCardInfo;

import java.util.ArrayList;

/**
 * Shows the chosen rate card items with a quantity each; Calculate shows the total of price times
 * quantity.
 * Use the {@link CalculateRateCard#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CalculateRateCard extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    MainActivity mainActivity;
    private ArrayList<RateCardInfo> selectedItems;

    public CalculateRateCard() {
        // Required empty public constructor
    }

    /**
     * @param items The chosen rate card items, at least one.
     */
    public static CalculateRateCard newInstance(ArrayList<RateCardInfo> items) {
        CalculateRateCard fragment = new CalculateRateCard();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedItems = (ArrayList<RateCardInfo>) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calculate_rate_card, container, false);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.showBottomBar(false);
        mainActivity.setTitle("Calculate");
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationContentDescription("Back");
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        ListView calculateList = (ListView) rootView.findViewById(R.id.calculate_list);
        final CalculateRateCardAdapter calculateRateCardAdapter = new CalculateRateCardAdapter(getActivity(), selectedItems);
        calculateList.setAdapter(calculateRateCardAdapter);
        final TextView calculateTotal = (TextView) rootView.findViewById(R.id.calculate_total);
        Button calculateButton = (Button) rootView.findViewById(R.id.calculate_button);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter stores a quantity when its field loses focus, so the field being
                // edited gives up focus first.
                View focused = getActivity().getCurrentFocus();
                if (focused != null)
                    focused.clearFocus();
                calculateTotal.setText("Total: \u20b9 " + calculateRateCardAdapter.totalCalculate());
            }
        });
        return rootView;
    }
}

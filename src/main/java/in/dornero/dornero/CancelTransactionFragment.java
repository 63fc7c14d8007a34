package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.dornero.dornero.adapters.CancelTransactionAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the reasons a pickup request can be cancelled for. Tapping one cancels the request through
 * CancelTransactionAdapter.
 * Use the {@link CancelTransactionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CancelTransactionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private String id;

    public CancelTransactionFragment() {
        // Required empty public constructor
    }

    /**
     * @param id The request id to cancel.
     */
    public static CancelTransactionFragment newInstance(String id) {
        CancelTransactionFragment fragment = new CancelTransactionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cancel_transaction, container, false);
        // The texts must equal the ones CancelTransactionAdapter maps to reason ids.
        ArrayList<String> reasons = new ArrayList<>(Arrays.asList("No Digital Weighing Scale",
                "Vendor did not reach on time", "Price too low", "I am not ready for pickup",
                "Vendor asked to cancel"));
        ListView cancelReasons = (ListView) rootView.findViewById(R.id.cancel_reasons);
        cancelReasons.setAdapter(new CancelTransactionAdapter(getActivity(), reasons, id));
        return rootView;
    }
}

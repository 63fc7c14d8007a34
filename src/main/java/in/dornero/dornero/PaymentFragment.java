package in.dornero.dornero;

import android.app.Fragment;

/**
 * The "Payment Options" screen. Only AboutFragment.toggle_contents4 opens it, and no view calls that.
 */
public class PaymentFragment extends Fragment {
}

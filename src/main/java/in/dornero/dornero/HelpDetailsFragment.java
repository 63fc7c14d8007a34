package in.dornero.dornero;

import android.app.Fragment;

/**
 * Help for a pickup request. Only declared as a field of AllDetailsFragment; nothing opens it.
 */
public class HelpDetailsFragment extends Fragment {
}

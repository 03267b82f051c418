package fragment;

import androidx.fragment.app.Fragment;

/**
 * Root of the app's fragments.
 */
public class BaseFragment extends Fragment {
}

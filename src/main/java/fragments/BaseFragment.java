package fragments;

import android.os.Bundle;

/**
 * Fragment base whose resume work runs in onResume3, after the real onResume. arguments holds the
 * fragment's arguments from onCreate on.
 */
public class BaseFragment extends fragment.BaseFragment {
    public boolean called;
    public Bundle arguments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResume3();
    }

    public void onResume3() {
    }
}

/*
 * Fragment base class whose only override, onCreate, just calls the superclass.
 */
package belmetra.searchtime.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

// Stand-in for the vendor's base fragment of its screens (a plain Fragment, optionally with a
// content layout).
package com.fenvevo.base.common.ui;

import androidx.fragment.app.Fragment;

public abstract class SumUpBaseFragment extends Fragment {

    public SumUpBaseFragment() {
    }

    public SumUpBaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}

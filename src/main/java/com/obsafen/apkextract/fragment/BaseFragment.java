/*
 * Fragments that handle back presses override this; by default, returning false means not handled.
 */
package com.obsafen.apkextract.fragment;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public boolean onBackPressed() {
        return false;
    }
}

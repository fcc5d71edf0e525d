package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/** The app's screens' fragments: the support library's Fragment. */
public abstract class BaseFragment extends Fragment {
}

package cn.fenviren.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * 此类用于继承自共用的东西
 */
public class BaseFragment extends Fragment {

}

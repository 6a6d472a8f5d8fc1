/*
 * Base fragment that owns one loading dialog with guarded show and hide calls, plus thin accessors
 * for attachment, host activity and context.
 */
package com.velterix.facebookdownloader.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velterix.facebookdownloader.dialog.LoadingDialog;

public class BaseFragment extends Fragment {

    private LoadingDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog exists only from onActivityCreated on; earlier show or hide calls are ignored
        // by the null checks.
        progressDialog = new LoadingDialog(requireContext());
    }

    public void hideProgressDialog() {
        // Both show and hide check isShowing first, so repeated calls do nothing extra and never
        // show or dismiss twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public boolean isAttached() {
        return isAdded();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public Context getAppContext() {
        return getContext();
    }

}

/*
 * Base fragment for lazy loading: onAttach fetches an AsyncHttp through getInstance,
 * setUserVisibleHint records visibility and triggers lazyLoad, and one reusable loading dialog is
 * shown and hidden on demand and dismissed in onDestroy.
 */
package com.dalsaza.project.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.dalsaza.project.R;
import com.dalsaza.project.util.net.AsyncHttp;

/**
 * 懒加载fragment基类：对用户可见时isVisible为true并调用lazyLoad
 */
public abstract class BaseFragment extends Fragment {

    protected AsyncHttp asyncHttp;
    protected boolean isVisible;

    private Dialog loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        asyncHttp = AsyncHttp.getInstance(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lazyLoad runs on every switch to visible, not only the first, so subclasses must guard
        // against repeat loads themselves.
        isVisible = getUserVisibleHint();
        if (isVisible) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();

    public void showLoading() {
        // With no activity, or one that is finishing, there is no window to show the dialog in, so
        // the call does nothing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is built once and reused by later calls; touching outside does not cancel it.
        if (loading == null) {
            loading = new Dialog(getActivity(), R.style.loading_dialog);
            loading.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog, null));
            loading.setCanceledOnTouchOutside(false);
        }
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    protected void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before destroy so the dialog is not left showing once the fragment is gone.
        dismissLoading();
        super.onDestroy();
    }
}

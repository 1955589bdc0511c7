/*
 * The host context is kept from onAttach, and the ButterKnife binding lives only from
 * onViewCreated to onDestroyView, so bound views may be used in init and later, until the view is
 * destroyed.
 */
package com.welvelin.android.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragments: inflates initLayoutId, binds the view with ButterKnife, then runs
 * initPresenter and init.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    private Unbinder unbinder;

    protected abstract int initLayoutId();

    protected abstract void initPresenter();

    protected abstract void init();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context, stored before onViewCreated runs init; showMessage relies on it being
        // set.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(initLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here rather than in onCreateView means init already sees the bound views; the
        // Unbinder is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        initPresenter();
        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, for example on the back stack, so views are released
        // here and bound again on the next onViewCreated.
        unbinder.unbind();
    }

    public void showMessage(String message) {
        // Unlike BaseActivity.showMessage, this is not posted to the UI thread, so callers must
        // already be on it.
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}

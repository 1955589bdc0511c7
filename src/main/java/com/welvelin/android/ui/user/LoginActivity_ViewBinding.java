/*
 * Binds LoginActivity's views by id and sends clicks on its six clickable views to onViewClicked,
 * then undoes all of it in unbind. The constructor fills the four fields the activity reads and
 * keeps each clickable view so unbind can detach its listener. Each listener is a
 * DebouncingOnClickListener, which ignores clicks that come too soon after one it accepted. unbind
 * may run once; a second call throws.
 */
package com.welvelin.android.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelin.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private LoginActivity target;

    /**
     * Clickable views kept only so unbind can remove their listeners.
     */
    private View tvSendPhoneCodeView;
    private View tvLoginBySMSView;
    private View llLoginByQQView;
    private View llLoginByWXView;
    private View llLoginByFacebookView;
    private View llLoginByGoogleView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Binds against the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Throws with a message naming the field when the id is missing or the view has another
        // type.
        target.edtPhoneNum = Utils.findRequiredViewAsType(source, R.id.edtPhoneNum, "field 'edtPhoneNum'", EditText.class);
        target.edtPhoneCode = Utils.findRequiredViewAsType(source, R.id.edtPhoneCode, "field 'edtPhoneCode'", EditText.class);
        // The same view is stored in the field and also gets the click listener.
        view = Utils.findRequiredView(source, R.id.tvSendPhoneCode, "field 'tvSendPhoneCode' and method 'onViewClicked'");
        target.tvSendPhoneCode = Utils.castView(view, R.id.tvSendPhoneCode, "field 'tvSendPhoneCode'", TextView.class);
        tvSendPhoneCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvLoginBySMS, "field 'tvLoginBySMS' and method 'onViewClicked'");
        target.tvLoginBySMS = Utils.castView(view, R.id.tvLoginBySMS, "field 'tvLoginBySMS'", TextView.class);
        tvLoginBySMSView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        // These four layout views get click listeners only; the activity holds no field for them.
        view = Utils.findRequiredView(source, R.id.llLoginByQQ, "method 'onViewClicked'");
        llLoginByQQView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.llLoginByWX, "method 'onViewClicked'");
        llLoginByWXView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.llLoginByFacebook, "method 'onViewClicked'");
        llLoginByFacebookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.llLoginByGoogle, "method 'onViewClicked'");
        llLoginByGoogleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Nulls the activity's fields first, so activity code must not touch these views after
        // unbind, then detaches every listener.
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtPhoneNum = null;
        target.edtPhoneCode = null;
        target.tvSendPhoneCode = null;
        target.tvLoginBySMS = null;

        // Removing each listener drops the view's reference back to the activity.
        tvSendPhoneCodeView.setOnClickListener(null);
        tvSendPhoneCodeView = null;
        tvLoginBySMSView.setOnClickListener(null);
        tvLoginBySMSView = null;
        llLoginByQQView.setOnClickListener(null);
        llLoginByQQView = null;
        llLoginByWXView.setOnClickListener(null);
        llLoginByWXView = null;
        llLoginByFacebookView.setOnClickListener(null);
        llLoginByFacebookView = null;
        llLoginByGoogleView.setOnClickListener(null);
        llLoginByGoogleView = null;
    }
}

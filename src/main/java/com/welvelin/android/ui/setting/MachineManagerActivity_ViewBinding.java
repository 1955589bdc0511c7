/*
 * Connects MachineManagerActivity to its views. The constructor finds the toolbar title and both
 * toolbar buttons in the given root view, stores the title in the activity's field, and sends
 * clicks on either button to onViewClicked through debouncing listeners. unbind undoes this once
 * by clearing the field and listeners, and a second call throws.
 */
package com.welvelin.android.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelin.android.R;

public class MachineManagerActivity_ViewBinding implements Unbinder {
  private MachineManagerActivity target;

  private View toolbarLeftView;
  private View toolbarRightView;

  @UiThread
  public MachineManagerActivity_ViewBinding(MachineManagerActivity target) {
    // The window's decor view is the search root, so the lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MachineManagerActivity_ViewBinding(final MachineManagerActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the exception that Butter Knife raises if the id
    // is absent.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbarLeft, "method 'onViewClicked'");
    toolbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbarRight, "method 'onViewClicked'");
    toolbarRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MachineManagerActivity target = this.target;
    // The target reference marks whether bindings are live, and nulling it first makes any
    // repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;

    // Removing the listeners drops the references they hold to the activity.
    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
    toolbarRightView.setOnClickListener(null);
    toolbarRightView = null;
  }
}

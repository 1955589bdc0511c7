/*
 * Connects views in a PrintManagerActivity's layout to its fields and sends clicks on four of them
 * to its onViewClicked method. The constructor finds each view by id under the source view, casts
 * it to the field's type and assigns it. It also keeps the four clickable views in its own fields.
 * unbind reverses all of this. It nulls the activity's fields and removes the listeners, and it
 * works only once per binding, because a second call finds target cleared and throws.
 */
package com.welvelin.android.ui.drawing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelin.android.R;

public class PrintManagerActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind; unbind reads null here as the sign that it already ran.
   */
  private PrintManagerActivity target;

  /**
   * Kept so unbind can remove the click listener set on this view; views bound only by type need
   * no such field.
   */
  private View toolbarLeftView;

  private View tvBluetoothView;

  private View tvWiFiView;

  private View tvEmptyView;

  @UiThread
  public PrintManagerActivity_ViewBinding(PrintManagerActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrintManagerActivity_ViewBinding(final PrintManagerActivity target, View source) {
    this.target = target;

    View view;
    // The required lookup throws an exception naming this field and method when the id is absent,
    // so a layout without toolbarLeft fails here instead of leaving the field null.
    view = Utils.findRequiredView(source, R.id.toolbarLeft, "field 'toolbarLeft' and method 'onViewClicked'");
    target.toolbarLeft = Utils.castView(view, R.id.toolbarLeft, "field 'toolbarLeft'", ImageView.class);
    toolbarLeftView = view;
    // The debouncing listener ignores extra clicks that come in quick succession. It passes the
    // clicked view on, so onViewClicked can tell the four sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvBluetooth, "field 'tvBluetooth' and method 'onViewClicked'");
    target.tvBluetooth = Utils.castView(view, R.id.tvBluetooth, "field 'tvBluetooth'", TextView.class);
    tvBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvWiFi, "field 'tvWiFi' and method 'onViewClicked'");
    target.tvWiFi = Utils.castView(view, R.id.tvWiFi, "field 'tvWiFi'", TextView.class);
    tvWiFiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty' and method 'onViewClicked'");
    target.tvEmpty = Utils.castView(view, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    tvEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views are bound by type only and get no listener, so unbind just nulls them.
    target.flBluetooth = Utils.findRequiredViewAsType(source, R.id.flBluetooth, "field 'flBluetooth'", FrameLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrintManagerActivity target = this.target;
    // Target is read and cleared first, so a repeated call fails at once instead of touching view
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLeft = null;
    target.toolbarTitle = null;
    target.tvBluetooth = null;
    target.tvWiFi = null;
    target.tvEmpty = null;
    target.flBluetooth = null;
    target.frameLayout = null;
    target.recyclerView = null;

    // Removing each listener drops the anonymous class, which holds a reference to the activity.
    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
    tvBluetoothView.setOnClickListener(null);
    tvBluetoothView = null;
    tvWiFiView.setOnClickListener(null);
    tvWiFiView = null;
    tvEmptyView.setOnClickListener(null);
    tvEmptyView = null;
  }
}

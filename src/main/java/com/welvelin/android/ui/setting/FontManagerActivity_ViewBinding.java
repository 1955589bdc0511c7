package com.welvelin.android.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelin.android.R;

/**
 * Written in the form butterknife-compiler 8.8.1 generates, like the other checked-in bindings, so
 * FontManagerActivity stays out of the annotation processor run.
 */
public class FontManagerActivity_ViewBinding implements Unbinder {
  private FontManagerActivity target;

  private View toolbarLeftView;

  @UiThread
  public FontManagerActivity_ViewBinding(FontManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FontManagerActivity_ViewBinding(final FontManagerActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toolbarLeft, "method 'onViewClicked'");
    toolbarLeftView = view;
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
    FontManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.recyclerView = null;

    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
  }
}

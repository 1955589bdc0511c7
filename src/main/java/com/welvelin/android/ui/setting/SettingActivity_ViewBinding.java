package com.welvelin.android.ui.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelin.android.R;

/**
 * Written in the form butterknife-compiler 8.8.1 generates, like the other checked-in bindings, so
 * SettingActivity stays out of the annotation processor run.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View toolbarLeftView;
  private View tvLabelDefaultView;
  private View tvTextDefaultView;
  private View tvBarcodeDefaultView;
  private View tvQrcodeDefaultView;
  private View tvFontManagerView;
  private View tvMachineManagerView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitle, "field 'toolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbarLeft, "method 'onViewClicked'");
    toolbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelDefault, "method 'onViewClicked'");
    tvLabelDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTextDefault, "method 'onViewClicked'");
    tvTextDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvBarcodeDefault, "method 'onViewClicked'");
    tvBarcodeDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvQrcodeDefault, "method 'onViewClicked'");
    tvQrcodeDefaultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFontManager, "method 'onViewClicked'");
    tvFontManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMachineManager, "method 'onViewClicked'");
    tvMachineManagerView = view;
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
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;

    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
    tvLabelDefaultView.setOnClickListener(null);
    tvLabelDefaultView = null;
    tvTextDefaultView.setOnClickListener(null);
    tvTextDefaultView = null;
    tvBarcodeDefaultView.setOnClickListener(null);
    tvBarcodeDefaultView = null;
    tvQrcodeDefaultView.setOnClickListener(null);
    tvQrcodeDefaultView = null;
    tvFontManagerView.setOnClickListener(null);
    tvFontManagerView = null;
    tvMachineManagerView.setOnClickListener(null);
    tvMachineManagerView = null;
  }
}

/*
 * Looks up the pager, indicator and start button by id in the activity's view tree and stores them
 * in its fields, failing if a required view is missing or of the wrong type. Clicks on the start
 * button are forwarded to onViewClicked. unbind reverses this by clearing the fields and the
 * listener, and it can run only once.
 */
package com.welvelin.android.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelin.android.R;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View tvStartView;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    // Uses the window's decor view as the root for the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.centerViewPager, "field 'viewPager'", ViewPager.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_line, "field 'viewPagerIndicator'", ViewPagerIndicator.class);
    view = Utils.findRequiredView(source, R.id.tvStart, "field 'tvStart' and method 'onViewClicked'");
    target.tvStart = Utils.castView(view, R.id.tvStart, "field 'tvStart'", TextView.class);
    tvStartView = view;
    // The debouncing listener ignores rapid repeat clicks, so one press starts only one screen.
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
    GuideActivity target = this.target;
    // A second call fails here because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.viewPagerIndicator = null;
    target.tvStart = null;

    tvStartView.setOnClickListener(null);
    tvStartView = null;
  }
}

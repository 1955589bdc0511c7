package com.welvelin.android.ui.drawing;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvelin.android.R;
import com.welvelin.android.views.drawingsdk.stick.StickerView;

/**
 * Binds the views of AddTemplateActivity and routes every click to its single onViewClicked(View).
 * Every lookup is required, so a layout missing any of these ids fails while this binding is being
 * constructed.
 */
public class AddTemplateActivity_ViewBinding implements Unbinder {
  private AddTemplateActivity target;

  /**
   * Each clickable view is kept in a field so unbind() can detach its listener. The listener
   * captures target, so a view left with it would keep the activity reachable.
   */
  private View view7f09029e;

  private View view7f09029d;

  private View view7f09029f;

  private View view7f090299;

  private View view7f09029a;

  private View view7f09029b;

  private View view7f09029c;

  private View view7f0902b0;

  private View view7f0902b1;

  private View view7f0902b2;

  private View view7f0902b3;

  private View view7f090270;

  private View view7f09027b;

  @UiThread
  public AddTemplateActivity_ViewBinding(AddTemplateActivity target) {
    // Searches the whole window from the decor view, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTemplateActivity_ViewBinding(final AddTemplateActivity target, View source) {
    this.target = target;

    View view;
    // These three are bound as fields only and get no click handler.
    target.tvTemplateTitle = Utils.findRequiredViewAsType(source, R.id.tvTemplateTitle, "field 'tvTemplateTitle'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.stickerView = Utils.findRequiredViewAsType(source, R.id.stickerSeriesView, "field 'stickerView'", StickerView.class);
    // Clickable views are found first and then cast, and the message names both the field and the
    // handler, so a failure points at either.
    view = Utils.findRequiredView(source, R.id.tvLabelTitle, "field 'tvLabelTitle' and method 'onViewClicked'");
    target.tvLabelTitle = Utils.castView(view, R.id.tvLabelTitle, "field 'tvLabelTitle'", TextView.class);
    view7f09029e = view;
    // Debouncing drops a second tap that arrives before the first one has been handled, so
    // onViewClicked is not run twice for one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All thirteen listeners call the same method, so onViewClicked must tell the views apart
        // by their id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelHeight, "field 'tvLabelHeight' and method 'onViewClicked'");
    target.tvLabelHeight = Utils.castView(view, R.id.tvLabelHeight, "field 'tvLabelHeight'", TextView.class);
    view7f09029d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelWidth, "field 'tvLabelWidth' and method 'onViewClicked'");
    target.tvLabelWidth = Utils.castView(view, R.id.tvLabelWidth, "field 'tvLabelWidth'", TextView.class);
    view7f09029f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel1, "field 'tvLabelAngel1' and method 'onViewClicked'");
    target.tvLabelAngel1 = Utils.castView(view, R.id.tvLabelAngel1, "field 'tvLabelAngel1'", TextView.class);
    view7f090299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel2, "field 'tvLabelAngel2' and method 'onViewClicked'");
    target.tvLabelAngel2 = Utils.castView(view, R.id.tvLabelAngel2, "field 'tvLabelAngel2'", TextView.class);
    view7f09029a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel3, "field 'tvLabelAngel3' and method 'onViewClicked'");
    target.tvLabelAngel3 = Utils.castView(view, R.id.tvLabelAngel3, "field 'tvLabelAngel3'", TextView.class);
    view7f09029b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel4, "field 'tvLabelAngel4' and method 'onViewClicked'");
    target.tvLabelAngel4 = Utils.castView(view, R.id.tvLabelAngel4, "field 'tvLabelAngel4'", TextView.class);
    view7f09029c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType1, "field 'tvPageIntervalType1' and method 'onViewClicked'");
    target.tvPageIntervalType1 = Utils.castView(view, R.id.tvPageIntervalType1, "field 'tvPageIntervalType1'", TextView.class);
    view7f0902b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType2, "field 'tvPageIntervalType2' and method 'onViewClicked'");
    target.tvPageIntervalType2 = Utils.castView(view, R.id.tvPageIntervalType2, "field 'tvPageIntervalType2'", TextView.class);
    view7f0902b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType3, "field 'tvPageIntervalType3' and method 'onViewClicked'");
    target.tvPageIntervalType3 = Utils.castView(view, R.id.tvPageIntervalType3, "field 'tvPageIntervalType3'", TextView.class);
    view7f0902b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType4, "field 'tvPageIntervalType4' and method 'onViewClicked'");
    target.tvPageIntervalType4 = Utils.castView(view, R.id.tvPageIntervalType4, "field 'tvPageIntervalType4'", TextView.class);
    view7f0902b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    view7f090270 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCreated, "field 'tvCreated' and method 'onViewClicked'");
    target.tvCreated = Utils.castView(view, R.id.tvCreated, "field 'tvCreated'", TextView.class);
    view7f09027b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind() may run only once. A second call finds target null and throws instead of silently
    // doing nothing.
    AddTemplateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so that any later call hits the check above.
    this.target = null;

    target.tvTemplateTitle = null;
    target.frameLayout = null;
    target.stickerView = null;
    target.tvLabelTitle = null;
    target.tvLabelHeight = null;
    target.tvLabelWidth = null;
    target.tvLabelAngel1 = null;
    target.tvLabelAngel2 = null;
    target.tvLabelAngel3 = null;
    target.tvLabelAngel4 = null;
    target.tvPageIntervalType1 = null;
    target.tvPageIntervalType2 = null;
    target.tvPageIntervalType3 = null;
    target.tvPageIntervalType4 = null;
    target.tvCancel = null;
    target.tvCreated = null;

    // Removing the listeners drops their captured target, and nulling the fields drops the views
    // themselves.
    view7f09029e.setOnClickListener(null);
    view7f09029e = null;
    view7f09029d.setOnClickListener(null);
    view7f09029d = null;
    view7f09029f.setOnClickListener(null);
    view7f09029f = null;
    view7f090299.setOnClickListener(null);
    view7f090299 = null;
    view7f09029a.setOnClickListener(null);
    view7f09029a = null;
    view7f09029b.setOnClickListener(null);
    view7f09029b = null;
    view7f09029c.setOnClickListener(null);
    view7f09029c = null;
    view7f0902b0.setOnClickListener(null);
    view7f0902b0 = null;
    view7f0902b1.setOnClickListener(null);
    view7f0902b1 = null;
    view7f0902b2.setOnClickListener(null);
    view7f0902b2 = null;
    view7f0902b3.setOnClickListener(null);
    view7f0902b3 = null;
    view7f090270.setOnClickListener(null);
    view7f090270 = null;
    view7f09027b.setOnClickListener(null);
    view7f09027b = null;
  }
}

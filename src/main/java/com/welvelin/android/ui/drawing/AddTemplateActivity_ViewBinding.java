/*
 * Connects an AddTemplateActivity to its view tree. The constructor looks up sixteen views by id
 * and stores them in the activity's fields. It also gives thirteen of them a click listener that
 * sends every tap to the activity's single onViewClicked method. unbind undoes both steps: it
 * clears the activity fields and detaches the listeners so the views and the activity can be
 * released. The class keeps its own reference to each clickable view because unbind needs those
 * views after the activity's fields are already null. Build one instance per bound view tree and
 * call unbind at most once.
 */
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

public class AddTemplateActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value here is how unbind recognises a
   * second call.
   */
  private AddTemplateActivity target;

  /**
   * Each of the thirteen *View fields holds a view that received a click listener. They are stored
   * here because unbind nulls the activity's own fields before it removes the listeners.
   */
  private View tvLabelTitleView;

  private View tvLabelHeightView;

  private View tvLabelWidthView;

  private View tvLabelAngel1View;

  private View tvLabelAngel2View;

  private View tvLabelAngel3View;

  private View tvLabelAngel4View;

  private View tvPageIntervalType1View;

  private View tvPageIntervalType2View;

  private View tvPageIntervalType3View;

  private View tvPageIntervalType4View;

  private View tvCancelView;

  private View tvCreatedView;

  /**
   * Binds against the activity's decor view, so each id can be found anywhere in the window's
   * whole view tree, not only in the content layout.
   */
  @UiThread
  public AddTemplateActivity_ViewBinding(AddTemplateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddTemplateActivity_ViewBinding(final AddTemplateActivity target, View source) {
    this.target = target;

    // The same local is reused for every clickable id. It is first fetched untyped so the listener
    // can be attached, then cast for the activity's typed field.
    View view;
    target.tvTemplateTitle = Utils.findRequiredViewAsType(source, R.id.tvTemplateTitle, "field 'tvTemplateTitle'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    // The activity field stickerView is filled from the layout id stickerSeriesView, so this
    // pairing must be kept if either name changes.
    target.stickerView = Utils.findRequiredViewAsType(source, R.id.stickerSeriesView, "field 'stickerView'", StickerView.class);
    // The description string only appears in the exception message thrown when the id is absent or
    // has the wrong type.
    view = Utils.findRequiredView(source, R.id.tvLabelTitle, "field 'tvLabelTitle' and method 'onViewClicked'");
    target.tvLabelTitle = Utils.castView(view, R.id.tvLabelTitle, "field 'tvLabelTitle'", TextView.class);
    tvLabelTitleView = view;
    // DebouncingOnClickListener drops a tap that arrives while an earlier click is still being
    // handled, so a fast double tap reaches onViewClicked once. The activity tells the views apart
    // by p0's id, because every listener calls the same method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelHeight, "field 'tvLabelHeight' and method 'onViewClicked'");
    target.tvLabelHeight = Utils.castView(view, R.id.tvLabelHeight, "field 'tvLabelHeight'", TextView.class);
    tvLabelHeightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelWidth, "field 'tvLabelWidth' and method 'onViewClicked'");
    target.tvLabelWidth = Utils.castView(view, R.id.tvLabelWidth, "field 'tvLabelWidth'", TextView.class);
    tvLabelWidthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel1, "field 'tvLabelAngel1' and method 'onViewClicked'");
    target.tvLabelAngel1 = Utils.castView(view, R.id.tvLabelAngel1, "field 'tvLabelAngel1'", TextView.class);
    tvLabelAngel1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel2, "field 'tvLabelAngel2' and method 'onViewClicked'");
    target.tvLabelAngel2 = Utils.castView(view, R.id.tvLabelAngel2, "field 'tvLabelAngel2'", TextView.class);
    tvLabelAngel2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel3, "field 'tvLabelAngel3' and method 'onViewClicked'");
    target.tvLabelAngel3 = Utils.castView(view, R.id.tvLabelAngel3, "field 'tvLabelAngel3'", TextView.class);
    tvLabelAngel3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLabelAngel4, "field 'tvLabelAngel4' and method 'onViewClicked'");
    target.tvLabelAngel4 = Utils.castView(view, R.id.tvLabelAngel4, "field 'tvLabelAngel4'", TextView.class);
    tvLabelAngel4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The four page interval options and the two buttons below follow the same pattern and share
    // the same handler.
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType1, "field 'tvPageIntervalType1' and method 'onViewClicked'");
    target.tvPageIntervalType1 = Utils.castView(view, R.id.tvPageIntervalType1, "field 'tvPageIntervalType1'", TextView.class);
    tvPageIntervalType1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType2, "field 'tvPageIntervalType2' and method 'onViewClicked'");
    target.tvPageIntervalType2 = Utils.castView(view, R.id.tvPageIntervalType2, "field 'tvPageIntervalType2'", TextView.class);
    tvPageIntervalType2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType3, "field 'tvPageIntervalType3' and method 'onViewClicked'");
    target.tvPageIntervalType3 = Utils.castView(view, R.id.tvPageIntervalType3, "field 'tvPageIntervalType3'", TextView.class);
    tvPageIntervalType3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPageIntervalType4, "field 'tvPageIntervalType4' and method 'onViewClicked'");
    target.tvPageIntervalType4 = Utils.castView(view, R.id.tvPageIntervalType4, "field 'tvPageIntervalType4'", TextView.class);
    tvPageIntervalType4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCreated, "field 'tvCreated' and method 'onViewClicked'");
    target.tvCreated = Utils.castView(view, R.id.tvCreated, "field 'tvCreated'", TextView.class);
    tvCreatedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * The target is cleared before any other work, so a second call throws IllegalStateException
   * instead of touching views that were already released.
   */
  @Override
  @CallSuper
  public void unbind() {
    AddTemplateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block, any code in the activity that reads these fields sees null, so it must not
    // touch the views once bindings are cleared.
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

    // The anonymous listeners capture the activity, so leaving them on the views would keep the
    // activity reachable through its views.
    tvLabelTitleView.setOnClickListener(null);
    tvLabelTitleView = null;
    tvLabelHeightView.setOnClickListener(null);
    tvLabelHeightView = null;
    tvLabelWidthView.setOnClickListener(null);
    tvLabelWidthView = null;
    tvLabelAngel1View.setOnClickListener(null);
    tvLabelAngel1View = null;
    tvLabelAngel2View.setOnClickListener(null);
    tvLabelAngel2View = null;
    tvLabelAngel3View.setOnClickListener(null);
    tvLabelAngel3View = null;
    tvLabelAngel4View.setOnClickListener(null);
    tvLabelAngel4View = null;
    tvPageIntervalType1View.setOnClickListener(null);
    tvPageIntervalType1View = null;
    tvPageIntervalType2View.setOnClickListener(null);
    tvPageIntervalType2View = null;
    tvPageIntervalType3View.setOnClickListener(null);
    tvPageIntervalType3View = null;
    tvPageIntervalType4View.setOnClickListener(null);
    tvPageIntervalType4View = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tvCreatedView.setOnClickListener(null);
    tvCreatedView = null;
  }
}

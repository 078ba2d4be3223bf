package jp.co.weltalin.android.yjtop.pushlist.view;

import binding.ViewBindings;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;

/**
 * Puts the step and message views into StepperView. No listeners are set, so unbind only clears
 * fields.
 */
public class StepperView_ViewBinding implements Unbinder {
  private StepperView target;

  public StepperView_ViewBinding(StepperView target, View source) {
    this.target = target;

    target.mStep = ViewBindings.findRequiredViewAsType(source, 2131297911, "field 'mStep'", StepView.class);
    target.mStepTextContainer = ViewBindings.findRequiredViewAsType(source, 2131297912, "field 'mStepTextContainer'", LinearLayout.class);
    target.mMessageText = ViewBindings.findRequiredViewAsType(source, 2131297325, "field 'mMessageText'", VisitedTextView.class);
    target.mMessageSubText = ViewBindings.findRequiredViewAsType(source, 2131297324, "field 'mMessageSubText'", VisitedTextView.class);
  }

  @Override
  public void unbind() {
    // Only the first unbind succeeds. Later calls throw because this.target has been set to null.
    StepperView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStep = null;
    target.mStepTextContainer = null;
    target.mMessageText = null;
    target.mMessageSubText = null;
  }
}

/*
 * Binds a StepperView's step view, step container and two message text views, found by R.id
 * constants under a source view, and nulls them in unbind.
 */
package jp.co.weltalin.android.yjtop.pushlist.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;

public class StepperView_ViewBinding implements Unbinder {
  private StepperView target;

  public StepperView_ViewBinding(StepperView target, View source) {
    this.target = target;

    // Butterknife's Utils.findRequiredViewAsType throws if the id is not found or the view is not
    // of the given class, and puts the quoted field description in the error message.
    target.stepView = Utils.findRequiredViewAsType(source, R.id.s2_stepview, "field 'stepView'", StepView.class);
    target.stepContainer = Utils.findRequiredViewAsType(source, R.id.s2_step_container, "field 'stepContainer'", LinearLayout.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.s2_message, "field 'messageText'", VisitedTextView.class);
    target.subMessageText = Utils.findRequiredViewAsType(source, R.id.s2_sub_message, "field 'subMessageText'", VisitedTextView.class);
  }

  @Override
  public void unbind() {
    StepperView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Reset before the fields are cleared, so calling unbind twice throws rather than quietly
    // repeating.
    this.target = null;

    target.stepView = null;
    target.stepContainer = null;
    target.messageText = null;
    target.subMessageText = null;
  }
}

/*
 * Shows a status item in one of two modes: a step indicator with one text row per step, or a
 * message with an optional sub-message. The constructor inflates the layout into this view and
 * keeps references to four children. bind reads Stepper.viewType and switches visibility so that
 * only one mode is visible. In STEPS mode the same list feeds both the StepView drawing and the
 * text rows in stepContainer.
 */
package jp.co.weltalin.android.yjtop.pushlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.ui.VisitedTextView;
import jp.co.weltalin.android.yjtop.domain.model.Stepper;

public class StepperView extends RelativeLayout {

    StepView stepView;
    LinearLayout stepContainer;
    VisitedTextView messageText;
    VisitedTextView subMessageText;

    public StepperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor nothing is inflated, and all four view fields stay null.
        if (isInEditMode()) return;

        View.inflate(context, R.layout.list_item_s2_status, this);
        stepView = findViewById(R.id.s2_stepview);
        stepContainer = findViewById(R.id.s2_step_container);
        messageText = findViewById(R.id.s2_message);
        subMessageText = findViewById(R.id.s2_sub_message);
    }

    private void renderSteps(@NonNull final List<Stepper.Step> steps) {
        Context context = getContext();
        // Earlier rows are removed first, so binding again replaces the rows instead of appending
        // to them.
        stepContainer.removeAllViewsInLayout();
        for (Stepper.Step step : steps) {
            Stepper.Step.TextType textType = step.textType;

            // Each row is inflated without a parent and attached by addView, one row per step in
            // list order.
            View item = View.inflate(context, R.layout.list_item_s2_dot_text, null);
            TextView stepTextView = item.findViewById(R.id.s2_main_step_text);

            int textColor;
            // UNHIGHLIGHT selects the medium text color; any other textType, including null,
            // selects the light one.
            int textColorId = (textType == Stepper.Step.TextType.UNHIGHLIGHT)
                    ? R.color.lib_common_text_medium
                    : R.color.lib_common_text_light;

            textColor = ContextCompat.getColor(context, textColorId);

            stepTextView.setText(step.text);
            stepTextView.setTextColor(textColor);
            stepContainer.addView(item);
        }
    }

    private void showMessage(@NonNull final Stepper.Message message, final boolean visited) {
        stepView.setVisibility(GONE);
        stepContainer.setVisibility(GONE);
        // The visited flag is applied only in message mode; setStep ignores it.
        messageText.setVisited(visited);
        subMessageText.setVisited(visited);
        messageText.setVisibility(VISIBLE);
        messageText.setText(message.text);
        // When subText is null the second line is hidden, so text left from an earlier bind is not
        // shown.
        if (message.subText != null) {
            subMessageText.setVisibility(VISIBLE);
            subMessageText.setText(message.subText);
        } else {
            subMessageText.setVisibility(GONE);
        }
    }

    private void setStep(@NonNull final List<Stepper.Step> steps) {
        messageText.setVisibility(GONE);
        subMessageText.setVisibility(GONE);
        stepView.setVisibility(VISIBLE);
        stepContainer.setVisibility(VISIBLE);
        stepView.setSteps(steps);
        renderSteps(steps);
    }

    /**
     * When viewType matches neither branch, or the matching content is null, nothing changes and
     * the views keep whatever the previous bind left.
     */
    public void bind(@NonNull final Stepper stepper, final boolean visited) {
        final Stepper.ViewType viewType = stepper.viewType;

        if (viewType == Stepper.ViewType.STEPS && stepper.steps != null) {
            setStep(stepper.steps);
            return;
        }

        if (viewType == Stepper.ViewType.MESSAGE && stepper.message != null) {
            showMessage(stepper.message, visited);
        }
    }
}

/*
 * Connects the inspection_popup layout to typed fields: a LinearLayout root containing six text
 * views, a nested LinearLayout and a button. The two inflate methods create the view tree and pass
 * it to bind. bind fetches the eight children in order and gives up at the first missing one with
 * a NullPointerException; otherwise it calls the private constructor.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

/**
 * Instances do not change: the root and all child references are final and set once by the
 * constructor.
 */
public final class InspectionPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView batteryTextView;

  @NonNull
  public final TextView brakeTextView;

  @NonNull
  public final TextView hallTextView;

  @NonNull
  public final TextView hardwareTextView;

  /**
   * Looked up by the ID linearLayout, which NewsletterPopupBinding also uses for its own nested
   * layout. Here the lookup searches only under this popup's root.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView lowEnergyTextView;

  @NonNull
  public final Button selfcheckDoneButton;

  @NonNull
  public final TextView trottleTextView;

  /**
   * Called only from bind, which has already null-checked every argument.
   */
  private InspectionPopupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView batteryTextView, @NonNull TextView brakeTextView,
      @NonNull TextView hallTextView, @NonNull TextView hardwareTextView,
      @NonNull LinearLayout linearLayout, @NonNull TextView lowEnergyTextView,
      @NonNull Button selfcheckDoneButton, @NonNull TextView trottleTextView) {
    this.rootView = rootView;
    this.batteryTextView = batteryTextView;
    this.brakeTextView = brakeTextView;
    this.hallTextView = hallTextView;
    this.hardwareTextView = hardwareTextView;
    this.linearLayout = linearLayout;
    this.lowEnergyTextView = lowEnergyTextView;
    this.selfcheckDoneButton = selfcheckDoneButton;
    this.trottleTextView = trottleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InspectionPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment; the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InspectionPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the popup's own root. With true it would return the
    // parent, and bind would cast and search that view instead.
    View root = inflater.inflate(R.layout.inspection_popup, parent, false);
    if (attachToParent) {
      // Only valid when parent is non-null; otherwise addView is called on null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InspectionPopupBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one shared exit: every failed lookup breaks to the same error path,
    // and id says which one failed.
    missingId: {
      id = R.id.battery_textView;
      TextView batteryTextView = ViewBindings.findChildViewById(rootView, id);
      if (batteryTextView == null) {
        break missingId;
      }

      id = R.id.brake_textView;
      TextView brakeTextView = ViewBindings.findChildViewById(rootView, id);
      if (brakeTextView == null) {
        break missingId;
      }

      id = R.id.hall_textView;
      TextView hallTextView = ViewBindings.findChildViewById(rootView, id);
      if (hallTextView == null) {
        break missingId;
      }

      id = R.id.hardware_textView;
      TextView hardwareTextView = ViewBindings.findChildViewById(rootView, id);
      if (hardwareTextView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.low_energy_textView;
      TextView lowEnergyTextView = ViewBindings.findChildViewById(rootView, id);
      if (lowEnergyTextView == null) {
        break missingId;
      }

      id = R.id.selfcheck_done_button;
      Button selfcheckDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (selfcheckDoneButton == null) {
        break missingId;
      }

      id = R.id.trottle_textView;
      TextView trottleTextView = ViewBindings.findChildViewById(rootView, id);
      if (trottleTextView == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; a different root type throws a
      // ClassCastException.
      return new InspectionPopupBinding((LinearLayout) rootView, batteryTextView, brakeTextView,
          hallTextView, hardwareTextView, linearLayout, lowEnergyTextView, selfcheckDoneButton,
          trottleTextView);
    }
    // The resource name has the form "package:id/entry", e.g.
    // "com.sybevo.trittbrett:id/trottle_textView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

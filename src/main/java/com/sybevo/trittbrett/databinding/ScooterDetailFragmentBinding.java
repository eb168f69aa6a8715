/*
 * Collects the scooter_detail_fragment layout's views: a FrameLayout root holding sixteen text
 * views and one image view. inflate builds the layout and hands the root to bind, which looks the
 * seventeen views up by ID in alphabetical order of ID and stops at the first one absent with a
 * NullPointerException naming it. Only a complete set reaches the private constructor, so callers
 * can fill every text view without null checks.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class ScooterDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * First of the sixteen TextViews; like all fields here it is public final, set once by the
   * constructor and never reassigned.
   */
  @NonNull
  public final TextView batteryTypeTextView;

  @NonNull
  public final TextView capacityTextView;

  @NonNull
  public final TextView chargeTimeTextView;

  @NonNull
  public final TextView dimensionsTextView;

  @NonNull
  public final TextView driveModeTextView;

  @NonNull
  public final TextView elevationTextView;

  @NonNull
  public final TextView materialTextView;

  @NonNull
  public final TextView maxLoadTextView;

  @NonNull
  public final TextView maxSpeedTextView;

  @NonNull
  public final TextView modelNameTextView;

  @NonNull
  public final TextView modelNumberTextView;

  @NonNull
  public final TextView motorPowerTextView;

  @NonNull
  public final TextView rangeTextView;

  /**
   * The only field that is not a TextView; bind requires an ImageView or subclass under
   * scooter_imageView.
   */
  @NonNull
  public final ImageView scooterImageView;

  @NonNull
  public final TextView voltageTextView;

  @NonNull
  public final TextView weightTextView;

  @NonNull
  public final TextView wheelSizeTextView;

  /**
   * Seventeen view arguments in the alphabetical order of the fields; sixteen of them share the
   * TextView type, so a swapped pair compiles silently and binds them to the wrong fields.
   */
  private ScooterDetailFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull TextView batteryTypeTextView, @NonNull TextView capacityTextView,
      @NonNull TextView chargeTimeTextView, @NonNull TextView dimensionsTextView,
      @NonNull TextView driveModeTextView, @NonNull TextView elevationTextView,
      @NonNull TextView materialTextView, @NonNull TextView maxLoadTextView,
      @NonNull TextView maxSpeedTextView, @NonNull TextView modelNameTextView,
      @NonNull TextView modelNumberTextView, @NonNull TextView motorPowerTextView,
      @NonNull TextView rangeTextView, @NonNull ImageView scooterImageView,
      @NonNull TextView voltageTextView, @NonNull TextView weightTextView,
      @NonNull TextView wheelSizeTextView) {
    this.rootView = rootView;
    this.batteryTypeTextView = batteryTypeTextView;
    this.capacityTextView = capacityTextView;
    this.chargeTimeTextView = chargeTimeTextView;
    this.dimensionsTextView = dimensionsTextView;
    this.driveModeTextView = driveModeTextView;
    this.elevationTextView = elevationTextView;
    this.materialTextView = materialTextView;
    this.maxLoadTextView = maxLoadTextView;
    this.maxSpeedTextView = maxSpeedTextView;
    this.modelNameTextView = modelNameTextView;
    this.modelNumberTextView = modelNumberTextView;
    this.motorPowerTextView = motorPowerTextView;
    this.rangeTextView = rangeTextView;
    this.scooterImageView = scooterImageView;
    this.voltageTextView = voltageTextView;
    this.weightTextView = weightTextView;
    this.wheelSizeTextView = wheelSizeTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the root passed to bind, typed as FrameLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ScooterDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScooterDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the FrameLayout, not parent; addView then attaches
    // it only on request and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.scooter_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScooterDetailFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Checks proceed in alphabetical order of ID, so for example a layout lacking both
    // range_textView and wheel_size_textView reports range_textView, the thirteenth lookup, before
    // the seventeenth is reached.
    missingId: {
      id = R.id.battery_type_textView;
      // Each lookup is cast by assignment, so a view of another type under this ID throws
      // ClassCastException rather than being reported missing.
      TextView batteryTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (batteryTypeTextView == null) {
        break missingId;
      }

      id = R.id.capacity_textView;
      TextView capacityTextView = ViewBindings.findChildViewById(rootView, id);
      if (capacityTextView == null) {
        break missingId;
      }

      id = R.id.charge_time_textView;
      TextView chargeTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (chargeTimeTextView == null) {
        break missingId;
      }

      id = R.id.dimensions_textView;
      TextView dimensionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (dimensionsTextView == null) {
        break missingId;
      }

      id = R.id.drive_mode_textView;
      TextView driveModeTextView = ViewBindings.findChildViewById(rootView, id);
      if (driveModeTextView == null) {
        break missingId;
      }

      // Matched by the exact ID elevation_TextView, with its capital T; a layout view whose ID
      // differs in case would not be found and bind would throw naming this ID.
      id = R.id.elevation_TextView;
      TextView elevationTextView = ViewBindings.findChildViewById(rootView, id);
      if (elevationTextView == null) {
        break missingId;
      }

      id = R.id.material_textView;
      TextView materialTextView = ViewBindings.findChildViewById(rootView, id);
      if (materialTextView == null) {
        break missingId;
      }

      id = R.id.max_load_textView;
      TextView maxLoadTextView = ViewBindings.findChildViewById(rootView, id);
      if (maxLoadTextView == null) {
        break missingId;
      }

      id = R.id.max_speed_textView;
      TextView maxSpeedTextView = ViewBindings.findChildViewById(rootView, id);
      if (maxSpeedTextView == null) {
        break missingId;
      }

      id = R.id.model_name_textView;
      TextView modelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (modelNameTextView == null) {
        break missingId;
      }

      id = R.id.model_number_textView;
      TextView modelNumberTextView = ViewBindings.findChildViewById(rootView, id);
      if (modelNumberTextView == null) {
        break missingId;
      }

      id = R.id.motor_power_textView;
      TextView motorPowerTextView = ViewBindings.findChildViewById(rootView, id);
      if (motorPowerTextView == null) {
        break missingId;
      }

      id = R.id.range_textView;
      TextView rangeTextView = ViewBindings.findChildViewById(rootView, id);
      if (rangeTextView == null) {
        break missingId;
      }

      id = R.id.scooter_imageView;
      ImageView scooterImageView = ViewBindings.findChildViewById(rootView, id);
      if (scooterImageView == null) {
        break missingId;
      }

      id = R.id.voltage_textView;
      TextView voltageTextView = ViewBindings.findChildViewById(rootView, id);
      if (voltageTextView == null) {
        break missingId;
      }

      // weight_textView is also looked up by RegistrationFragmentBinding; each search is limited
      // to its own root, so the shared ID causes no clash.
      id = R.id.weight_textView;
      TextView weightTextView = ViewBindings.findChildViewById(rootView, id);
      if (weightTextView == null) {
        break missingId;
      }

      id = R.id.wheel_size_textView;
      TextView wheelSizeTextView = ViewBindings.findChildViewById(rootView, id);
      if (wheelSizeTextView == null) {
        break missingId;
      }

      // The cast demands a FrameLayout root, throwing ClassCastException otherwise even when all
      // seventeen children were found.
      return new ScooterDetailFragmentBinding((FrameLayout) rootView, batteryTypeTextView,
          capacityTextView, chargeTimeTextView, dimensionsTextView, driveModeTextView,
          elevationTextView, materialTextView, maxLoadTextView, maxSpeedTextView, modelNameTextView,
          modelNumberTextView, motorPowerTextView, rangeTextView, scooterImageView, voltageTextView,
          weightTextView, wheelSizeTextView);
    }
    // Reached only by a break; id then holds the ID tested last, and getResourceName turns it into
    // its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Exposes the sixteen views of the registration_fragment layout under a FrameLayout root: two
 * sliders with their text views, three edit texts, three buttons, an image button and five
 * checkboxes. The inflate overloads create the layout and hand its root to bind, which resolves
 * every view by ID before calling the private constructor. Views are public final fields, so a
 * caller reads or wires them directly, while the root is reached through getRoot.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.sybevo.trittbrett.R;

public final class RegistrationFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Slider comes from the Material Components library, not the platform widgets.
   */
  @NonNull
  public final Slider ageSlider;

  @NonNull
  public final TextView ageTextView;

  /**
   * Typed as the AppCompat image button class, so bind accepts only that class or a subclass under
   * avatar_button.
   */
  @NonNull
  public final AppCompatImageButton avatarButton;

  @NonNull
  public final Button deleteAccountButton;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final Button modelButton;

  @NonNull
  public final CheckBox newsletterCheckBox;

  @NonNull
  public final EditText nicknameEditText;

  @NonNull
  public final CheckBox privacyCheckBox;

  @NonNull
  public final CheckBox privacyMaintenanceCheckBox;

  @NonNull
  public final CheckBox privacyProfilingCheckBox;

  @NonNull
  public final CheckBox privacyTrackingCheckBox;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final EditText vehicleNumberEditText;

  @NonNull
  public final Slider weightSlider;

  @NonNull
  public final TextView weightTextView;

  /**
   * Takes the root and the sixteen views in the same alphabetical order as the fields; arguments
   * are positional, so swapping two views of one type, such as two CheckBoxes, still compiles but
   * binds them to the wrong fields.
   */
  private RegistrationFragmentBinding(@NonNull FrameLayout rootView, @NonNull Slider ageSlider,
      @NonNull TextView ageTextView, @NonNull AppCompatImageButton avatarButton,
      @NonNull Button deleteAccountButton, @NonNull EditText emailEditText,
      @NonNull Button modelButton, @NonNull CheckBox newsletterCheckBox,
      @NonNull EditText nicknameEditText, @NonNull CheckBox privacyCheckBox,
      @NonNull CheckBox privacyMaintenanceCheckBox, @NonNull CheckBox privacyProfilingCheckBox,
      @NonNull CheckBox privacyTrackingCheckBox, @NonNull Button registerButton,
      @NonNull EditText vehicleNumberEditText, @NonNull Slider weightSlider,
      @NonNull TextView weightTextView) {
    this.rootView = rootView;
    this.ageSlider = ageSlider;
    this.ageTextView = ageTextView;
    this.avatarButton = avatarButton;
    this.deleteAccountButton = deleteAccountButton;
    this.emailEditText = emailEditText;
    this.modelButton = modelButton;
    this.newsletterCheckBox = newsletterCheckBox;
    this.nicknameEditText = nicknameEditText;
    this.privacyCheckBox = privacyCheckBox;
    this.privacyMaintenanceCheckBox = privacyMaintenanceCheckBox;
    this.privacyProfilingCheckBox = privacyProfilingCheckBox;
    this.privacyTrackingCheckBox = privacyTrackingCheckBox;
    this.registerButton = registerButton;
    this.vehicleNumberEditText = vehicleNumberEditText;
    this.weightSlider = weightSlider;
    this.weightTextView = weightTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the FrameLayout that bind received, so it is the same object passed in or created by
    // inflate.
    return rootView;
  }

  @NonNull
  public static RegistrationFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is built without container layout parameters and returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes attachToRoot false so inflate returns the FrameLayout root, not parent; attaching is
    // then done by addView, which throws NullPointerException if attachToParent is true and parent
    // is null.
    View root = inflater.inflate(R.layout.registration_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Lookups run in alphabetical order of ID; when several views are missing, the exception names
    // the first of them in that order, for example privacy_checkBox rather than register_button if
    // both are gone.
    missingId: {
      id = R.id.age_slider;
      // The generic lookup is cast to Slider on assignment, so a view with this ID of another type
      // throws ClassCastException instead of being reported as missing.
      Slider ageSlider = ViewBindings.findChildViewById(rootView, id);
      if (ageSlider == null) {
        break missingId;
      }

      id = R.id.age_textView;
      TextView ageTextView = ViewBindings.findChildViewById(rootView, id);
      if (ageTextView == null) {
        break missingId;
      }

      id = R.id.avatar_button;
      AppCompatImageButton avatarButton = ViewBindings.findChildViewById(rootView, id);
      if (avatarButton == null) {
        break missingId;
      }

      id = R.id.delete_account_button;
      Button deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.email_editText;
      EditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.model_button;
      Button modelButton = ViewBindings.findChildViewById(rootView, id);
      if (modelButton == null) {
        break missingId;
      }

      id = R.id.newsletter_checkBox;
      CheckBox newsletterCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (newsletterCheckBox == null) {
        break missingId;
      }

      id = R.id.nickname_editText;
      EditText nicknameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEditText == null) {
        break missingId;
      }

      id = R.id.privacy_checkBox;
      CheckBox privacyCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheckBox == null) {
        break missingId;
      }

      id = R.id.privacy_maintenance_checkBox;
      CheckBox privacyMaintenanceCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (privacyMaintenanceCheckBox == null) {
        break missingId;
      }

      id = R.id.privacy_profiling_checkBox;
      CheckBox privacyProfilingCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (privacyProfilingCheckBox == null) {
        break missingId;
      }

      id = R.id.privacy_tracking_checkBox;
      CheckBox privacyTrackingCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (privacyTrackingCheckBox == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.vehicle_number_editText;
      EditText vehicleNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (vehicleNumberEditText == null) {
        break missingId;
      }

      id = R.id.weight_slider;
      Slider weightSlider = ViewBindings.findChildViewById(rootView, id);
      if (weightSlider == null) {
        break missingId;
      }

      // weight_textView is also an ID in scooter_detail_fragment; the search stays below this
      // rootView, so the two layouts do not interfere.
      id = R.id.weight_textView;
      TextView weightTextView = ViewBindings.findChildViewById(rootView, id);
      if (weightTextView == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type throws ClassCastException even
      // when all sixteen children were found.
      return new RegistrationFragmentBinding((FrameLayout) rootView, ageSlider, ageTextView,
          avatarButton, deleteAccountButton, emailEditText, modelButton, newsletterCheckBox,
          nicknameEditText, privacyCheckBox, privacyMaintenanceCheckBox, privacyProfilingCheckBox,
          privacyTrackingCheckBox, registerButton, vehicleNumberEditText, weightSlider,
          weightTextView);
    }
    // id holds the ID assigned just before the failed check; getResourceName converts it to its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

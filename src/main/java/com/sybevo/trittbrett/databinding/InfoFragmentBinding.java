/*
 * Binds the info_fragment layout: a FrameLayout root with eight LinearLayout children named about,
 * faq, feedback, manual, privacy, quickStart, registration and scooterDetails. bind looks them up
 * one after another and builds the binding only if all eight are found, so its public fields are
 * never null. The inflate methods are thin wrappers that inflate the layout and then call bind.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class InfoFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout about;

  @NonNull
  public final LinearLayout faq;

  @NonNull
  public final LinearLayout feedback;

  @NonNull
  public final LinearLayout manual;

  @NonNull
  public final LinearLayout privacy;

  @NonNull
  public final LinearLayout quickStart;

  @NonNull
  public final LinearLayout registration;

  @NonNull
  public final LinearLayout scooterDetails;

  /**
   * Reached only from bind after every lookup has passed; the arguments are stored as given.
   */
  private InfoFragmentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout about,
      @NonNull LinearLayout faq, @NonNull LinearLayout feedback, @NonNull LinearLayout manual,
      @NonNull LinearLayout privacy, @NonNull LinearLayout quickStart,
      @NonNull LinearLayout registration, @NonNull LinearLayout scooterDetails) {
    this.rootView = rootView;
    this.about = about;
    this.faq = faq;
    this.feedback = feedback;
    this.manual = manual;
    this.privacy = privacy;
    this.quickStart = quickStart;
    this.registration = registration;
    this.scooterDetails = scooterDetails;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, delegating to the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so that bind gets the FrameLayout root rather than the parent. When
    // a parent is present, it only shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.info_fragment, parent, false);
    if (attachToParent) {
      // Attachment happens after inflation; a true attachToParent with a null parent fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order. The first absent view breaks out with id still set to it,
    // and the later lookups are skipped.
    missingId: {
      id = R.id.about;
      LinearLayout about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.faq;
      LinearLayout faq = ViewBindings.findChildViewById(rootView, id);
      if (faq == null) {
        break missingId;
      }

      id = R.id.feedback;
      LinearLayout feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.manual;
      LinearLayout manual = ViewBindings.findChildViewById(rootView, id);
      if (manual == null) {
        break missingId;
      }

      id = R.id.privacy;
      LinearLayout privacy = ViewBindings.findChildViewById(rootView, id);
      if (privacy == null) {
        break missingId;
      }

      id = R.id.quick_start;
      LinearLayout quickStart = ViewBindings.findChildViewById(rootView, id);
      if (quickStart == null) {
        break missingId;
      }

      id = R.id.registration;
      LinearLayout registration = ViewBindings.findChildViewById(rootView, id);
      if (registration == null) {
        break missingId;
      }

      id = R.id.scooter_details;
      LinearLayout scooterDetails = ViewBindings.findChildViewById(rootView, id);
      if (scooterDetails == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; a layout whose root is another type throws a
      // ClassCastException instead.
      return new InfoFragmentBinding((FrameLayout) rootView, about, faq, feedback, manual, privacy,
          quickStart, registration, scooterDetails);
    }
    // Produces names like "com.sybevo.trittbrett:id/quick_start" for the message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

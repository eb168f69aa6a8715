/*
 * Gives typed access to the newsletter_popup layout: a LinearLayout root with an image view, a
 * nested LinearLayout, two text views and two buttons. Inflating goes through bind. bind resolves
 * the six children in order and constructs the binding only when none is missing; the first absent
 * view ends the search with a NullPointerException naming it.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class NewsletterPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView newsletterAlertTextView;

  @NonNull
  public final Button newsletterCancelButton;

  @NonNull
  public final Button newsletterDoneButton;

  @NonNull
  public final TextView newsletterNoteTextView;

  /**
   * Stores the six children and the root. It is private, so no instance can exist with a missing
   * view.
   */
  private NewsletterPopupBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout, @NonNull TextView newsletterAlertTextView,
      @NonNull Button newsletterCancelButton, @NonNull Button newsletterDoneButton,
      @NonNull TextView newsletterNoteTextView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.newsletterAlertTextView = newsletterAlertTextView;
    this.newsletterCancelButton = newsletterCancelButton;
    this.newsletterDoneButton = newsletterDoneButton;
    this.newsletterNoteTextView = newsletterNoteTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsletterPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsletterPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the popup's root, which bind
    // then casts; attaching is handled separately.
    View root = inflater.inflate(R.layout.newsletter_popup, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsletterPopupBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup; on a break it still holds the ID of the failed lookup.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // This ID name also appears in InspectionPopupBinding; here it is resolved only among this
      // layout's views.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.newsletter_alert_textView;
      TextView newsletterAlertTextView = ViewBindings.findChildViewById(rootView, id);
      if (newsletterAlertTextView == null) {
        break missingId;
      }

      id = R.id.newsletter_cancel_button;
      Button newsletterCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (newsletterCancelButton == null) {
        break missingId;
      }

      id = R.id.newsletter_done_button;
      Button newsletterDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (newsletterDoneButton == null) {
        break missingId;
      }

      id = R.id.newsletter_note_textView;
      TextView newsletterNoteTextView = ViewBindings.findChildViewById(rootView, id);
      if (newsletterNoteTextView == null) {
        break missingId;
      }

      // Requires a LinearLayout root; any other root type throws a ClassCastException.
      return new NewsletterPopupBinding((LinearLayout) rootView, imageView, linearLayout,
          newsletterAlertTextView, newsletterCancelButton, newsletterDoneButton,
          newsletterNoteTextView);
    }
    // For a missing cancel button this yields "com.sybevo.trittbrett:id/newsletter_cancel_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

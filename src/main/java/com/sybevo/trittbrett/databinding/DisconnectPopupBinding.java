/*
 * Binds the disconnect_popup layout, a LinearLayout root with cancel and confirm buttons, an
 * image, a message text and an inner LinearLayout, to typed final fields. A binding comes from an
 * inflate overload, which always ends in bind, or from a direct call to bind on an existing view.
 * bind returns a fully populated binding or throws naming the first missing view ID, so a returned
 * binding never holds a null field.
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

public final class DisconnectPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button disconnectCancelButton;

  @NonNull
  public final Button disconnectConfirmButton;

  @NonNull
  public final ImageView disconnectImageView;

  @NonNull
  public final TextView disconnectMessageTextView;

  /**
   * Refers to the same object getRoot returns, so both names reach the popup container.
   */
  @NonNull
  public final LinearLayout disconnectPopup;

  @NonNull
  public final LinearLayout linearLayout2;

  private DisconnectPopupBinding(@NonNull LinearLayout rootView,
      @NonNull Button disconnectCancelButton, @NonNull Button disconnectConfirmButton,
      @NonNull ImageView disconnectImageView, @NonNull TextView disconnectMessageTextView,
      @NonNull LinearLayout disconnectPopup, @NonNull LinearLayout linearLayout2) {
    this.rootView = rootView;
    this.disconnectCancelButton = disconnectCancelButton;
    this.disconnectConfirmButton = disconnectConfirmButton;
    this.disconnectImageView = disconnectImageView;
    this.disconnectMessageTextView = disconnectMessageTextView;
    this.disconnectPopup = disconnectPopup;
    this.linearLayout2 = linearLayout2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisconnectPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisconnectPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the popup root rather than parent, while parent still supplies
    // LayoutParams. Attaching is a separate step that requires a non-null parent.
    View root = inflater.inflate(R.layout.disconnect_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisconnectPopupBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the missing view's ID. For
    // example, if disconnect_confirm_button is absent, the second check breaks and the message
    // names it, so the image, message and linearLayout2 are never searched.
    missingId: {
      id = R.id.disconnect_cancel_button;
      Button disconnectCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectCancelButton == null) {
        break missingId;
      }

      id = R.id.disconnect_confirm_button;
      Button disconnectConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectConfirmButton == null) {
        break missingId;
      }

      id = R.id.disconnect_imageView;
      ImageView disconnectImageView = ViewBindings.findChildViewById(rootView, id);
      if (disconnectImageView == null) {
        break missingId;
      }

      id = R.id.disconnect_message_textView;
      TextView disconnectMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (disconnectMessageTextView == null) {
        break missingId;
      }

      // The container is the root itself, so it is cast instead of searched for. This cast comes
      // after four lookups, so a missing child is reported before a non-LinearLayout root throws
      // ClassCastException.
      LinearLayout disconnectPopup = (LinearLayout) rootView;

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      return new DisconnectPopupBinding((LinearLayout) rootView, disconnectCancelButton,
          disconnectConfirmButton, disconnectImageView, disconnectMessageTextView, disconnectPopup,
          linearLayout2);
    }
    // getResourceName gives the readable package:type/entry name for the message, and it throws
    // Resources.NotFoundException itself if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of building a binding with a null child, which keeps every field
    // of a returned binding non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the delete_popup layout, a LinearLayout root with two buttons, an image, a message text
 * and an inner LinearLayout, to typed final fields. Views come from either inflate overload, which
 * ends in bind, or from calling bind on an existing view. bind either returns a complete binding
 * or throws naming the first missing ID.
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

public final class DeletePopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button deleteCancelButton;

  @NonNull
  public final Button deleteDoneButton;

  @NonNull
  public final ImageView deleteImageView;

  @NonNull
  public final TextView deleteMessageTextView;

  /**
   * The same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final LinearLayout deletePopup;

  @NonNull
  public final LinearLayout linearLayout2;

  private DeletePopupBinding(@NonNull LinearLayout rootView, @NonNull Button deleteCancelButton,
      @NonNull Button deleteDoneButton, @NonNull ImageView deleteImageView,
      @NonNull TextView deleteMessageTextView, @NonNull LinearLayout deletePopup,
      @NonNull LinearLayout linearLayout2) {
    this.rootView = rootView;
    this.deleteCancelButton = deleteCancelButton;
    this.deleteDoneButton = deleteDoneButton;
    this.deleteImageView = deleteImageView;
    this.deleteMessageTextView = deleteMessageTextView;
    this.deletePopup = deletePopup;
    this.linearLayout2 = linearLayout2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeletePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeletePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the popup root rather than parent. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.delete_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeletePopupBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks to the throw with id still set to that
    // view's ID.
    missingId: {
      id = R.id.delete_cancel_button;
      Button deleteCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteCancelButton == null) {
        break missingId;
      }

      id = R.id.delete_done_button;
      Button deleteDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteDoneButton == null) {
        break missingId;
      }

      id = R.id.delete_imageView;
      ImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.delete_message_textView;
      TextView deleteMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (deleteMessageTextView == null) {
        break missingId;
      }

      // The popup container is the root itself, so it is cast rather than looked up. The cast runs
      // after the first four lookups, so a missing button is reported before a wrong root type
      // raises ClassCastException.
      LinearLayout deletePopup = (LinearLayout) rootView;

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      return new DeletePopupBinding((LinearLayout) rootView, deleteCancelButton, deleteDoneButton,
          deleteImageView, deleteMessageTextView, deletePopup, linearLayout2);
    }
    // id still holds the failed lookup. For example, if only linearLayout2 is missing, the message
    // names linearLayout2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

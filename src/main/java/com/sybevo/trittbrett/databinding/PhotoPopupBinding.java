/*
 * Binds the photo_popup layout: a LinearLayout root with two image buttons, an image view and a
 * text view. bind looks up four children by ID but takes photoPopup straight from the root, so
 * that field and getRoot return the same object. A missing child ends bind with a
 * NullPointerException naming its ID; otherwise the private constructor stores all six references.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class PhotoPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton photoDeleteButton;

  @NonNull
  public final ImageView photoImageView;

  /**
   * Never null-checked in bind, since it is taken from rootView itself rather than from an ID
   * lookup.
   */
  @NonNull
  public final LinearLayout photoPopup;

  @NonNull
  public final ImageButton photoShareButton;

  @NonNull
  public final TextView textView;

  /**
   * Receives the root twice, once as rootView and once as photoPopup.
   */
  private PhotoPopupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton photoDeleteButton, @NonNull ImageView photoImageView,
      @NonNull LinearLayout photoPopup, @NonNull ImageButton photoShareButton,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.photoDeleteButton = photoDeleteButton;
    this.photoImageView = photoImageView;
    this.photoPopup = photoPopup;
    this.photoShareButton = photoShareButton;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the popup's own root as the return value, which bind needs in order
    // to cast it and to assign photoPopup.
    View root = inflater.inflate(R.layout.photo_popup, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoPopupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photo_delete_button;
      ImageButton photoDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (photoDeleteButton == null) {
        break missingId;
      }

      id = R.id.photo_imageView;
      ImageView photoImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoImageView == null) {
        break missingId;
      }

      // The popup container is the root view itself.
      LinearLayout photoPopup = (LinearLayout) rootView;

      // If the root is not a LinearLayout, the cast above throws a ClassCastException before this
      // lookup. That cast leaves id unchanged, so a missing-view message still names only a real
      // lookup.
      id = R.id.photo_share_button;
      ImageButton photoShareButton = ViewBindings.findChildViewById(rootView, id);
      if (photoShareButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new PhotoPopupBinding((LinearLayout) rootView, photoDeleteButton, photoImageView,
          photoPopup, photoShareButton, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

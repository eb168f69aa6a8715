/*
 * Binds the photo_grid_item layout: a LinearLayout root holding one ImageView, exposed as
 * photoGridImageView. The inflate methods inflate the layout detached and hand the root to bind.
 * bind fails with a NullPointerException if the image view is absent and otherwise wraps both
 * views.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class PhotoGridItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView photoGridImageView;

  /**
   * Private; bind is the only caller and passes a non-null image view.
   */
  private PhotoGridItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView photoGridImageView) {
    this.rootView = rootView;
    this.photoGridImageView = photoGridImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoGridItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the item's LinearLayout; attaching with a null
    // parent would throw at addView.
    View root = inflater.inflate(R.layout.photo_grid_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoGridItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.photo_grid_imageView;
      ImageView photoGridImageView = ViewBindings.findChildViewById(rootView, id);
      if (photoGridImageView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws a ClassCastException.
      return new PhotoGridItemBinding((LinearLayout) rootView, photoGridImageView);
    }
    // With a single lookup, the message can only name photo_grid_imageView, e.g.
    // "com.sybevo.trittbrett:id/photo_grid_imageView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

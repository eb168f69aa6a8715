/*
 * Holds typed references to the horn_list_item layout: a LinearLayout root with two image buttons,
 * a text view, an edit field and a Material Slider. The inflate overloads feed into bind. bind
 * looks up the five children in order and creates the object only when all are present; otherwise
 * it throws for the first missing one.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.sybevo.trittbrett.R;

public final class HornListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton hornDeleteImageButton;

  @NonNull
  public final TextView hornDurationTextView;

  @NonNull
  public final EditText hornNameEditText;

  @NonNull
  public final ImageButton hornPlayImageButton;

  @NonNull
  public final Slider hornSlider;

  /**
   * Only bind calls this, so all five widget fields are non-null once an instance exists.
   */
  private HornListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton hornDeleteImageButton, @NonNull TextView hornDurationTextView,
      @NonNull EditText hornNameEditText, @NonNull ImageButton hornPlayImageButton,
      @NonNull Slider hornSlider) {
    this.rootView = rootView;
    this.hornDeleteImageButton = hornDeleteImageButton;
    this.hornDurationTextView = hornDurationTextView;
    this.hornNameEditText = hornNameEditText;
    this.hornPlayImageButton = hornPlayImageButton;
    this.hornSlider = hornSlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HornListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): no parent to supply layout parameters and no
    // attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HornListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the item's own LinearLayout; passing parent
    // still lets its layout parameters be applied to the root.
    View root = inflater.inflate(R.layout.horn_list_item, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HornListItemBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, so a break leaves it naming the view that was missing when the
    // message is built below.
    missingId: {
      id = R.id.horn_delete_imageButton;
      ImageButton hornDeleteImageButton = ViewBindings.findChildViewById(rootView, id);
      if (hornDeleteImageButton == null) {
        break missingId;
      }

      id = R.id.horn_duration_textView;
      TextView hornDurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (hornDurationTextView == null) {
        break missingId;
      }

      id = R.id.horn_name_editText;
      EditText hornNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (hornNameEditText == null) {
        break missingId;
      }

      id = R.id.horn_play_imageButton;
      ImageButton hornPlayImageButton = ViewBindings.findChildViewById(rootView, id);
      if (hornPlayImageButton == null) {
        break missingId;
      }

      id = R.id.horn_slider;
      Slider hornSlider = ViewBindings.findChildViewById(rootView, id);
      if (hornSlider == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; another root type fails with a
      // ClassCastException.
      return new HornListItemBinding((LinearLayout) rootView, hornDeleteImageButton,
          hornDurationTextView, hornNameEditText, hornPlayImageButton, hornSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed fields for nineteen child views of the code_fragment layout plus its root, so
 * callers need no lookups by ID. Both inflate overloads build the layout and pass its root to
 * bind. bind looks up every child by ID in a fixed order and hands the results and the root to the
 * private constructor. The first ID not found stops the lookups and raises a NullPointerException
 * naming that resource. The root must be a LinearLayout, because bind casts it after all lookups
 * succeed.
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

/**
 * Typed references to the views of the code_fragment layout: the four code dots in their stack,
 * the ten digit keys, delete, reset, cancel and the message line. Instances come only from bind,
 * which rejects a missing view, so no field is ever null.
 */
public final class CodeFragmentBinding implements ViewBinding {
  /**
   * The view given to bind, returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button0;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final Button button5;

  @NonNull
  public final Button button6;

  @NonNull
  public final Button button7;

  @NonNull
  public final Button button8;

  @NonNull
  public final Button button9;

  @NonNull
  public final Button codeCancelButton;

  @NonNull
  public final Button codeResetButton;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final LinearLayout imageStackView;

  @NonNull
  public final ImageView imageView0;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView messageTextView;

  private CodeFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button button0,
      @NonNull Button button1, @NonNull Button button2, @NonNull Button button3,
      @NonNull Button button4, @NonNull Button button5, @NonNull Button button6,
      @NonNull Button button7, @NonNull Button button8, @NonNull Button button9,
      @NonNull Button codeCancelButton, @NonNull Button codeResetButton,
      @NonNull Button deleteButton, @NonNull LinearLayout imageStackView,
      @NonNull ImageView imageView0, @NonNull ImageView imageView1, @NonNull ImageView imageView2,
      @NonNull ImageView imageView3, @NonNull TextView messageTextView) {
    this.rootView = rootView;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.button8 = button8;
    this.button9 = button9;
    this.codeCancelButton = codeCancelButton;
    this.codeResetButton = codeResetButton;
    this.deleteButton = deleteButton;
    this.imageStackView = imageStackView;
    this.imageView0 = imageView0;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.messageTextView = messageTextView;
  }

  /**
   * The return type is narrowed to LinearLayout, so callers get the root's real type without
   * casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach. The root's layout attributes then have no parent
   * to build LayoutParams from.
   */
  @NonNull
  public static CodeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CodeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, but still passes parent so the inflater can build
    // LayoutParams from the root's layout attributes. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.code_fragment, parent, false);
    // The caller must pass a non-null parent whenever attachToParent is true, because addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CodeFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID tried last. After a break it names the view that was not found, for the message
    // below.
    int id;
    // Any break out of this labelled block skips the return and falls through to the error path.
    missingId: {
      id = R.id.button0;
      // The generic result is cast when it is assigned. A view of another class under this ID
      // fails with ClassCastException, not the missing-view error.
      Button button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      Button button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      Button button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button7;
      Button button7 = ViewBindings.findChildViewById(rootView, id);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.button8;
      Button button8 = ViewBindings.findChildViewById(rootView, id);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button9;
      Button button9 = ViewBindings.findChildViewById(rootView, id);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.code_cancel_button;
      Button codeCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (codeCancelButton == null) {
        break missingId;
      }

      id = R.id.code_reset_button;
      Button codeResetButton = ViewBindings.findChildViewById(rootView, id);
      if (codeResetButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.image_stack_view;
      LinearLayout imageStackView = ViewBindings.findChildViewById(rootView, id);
      if (imageStackView == null) {
        break missingId;
      }

      id = R.id.imageView0;
      ImageView imageView0 = ViewBindings.findChildViewById(rootView, id);
      if (imageView0 == null) {
        break missingId;
      }

      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.message_textView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      // Reached only once all nineteen lookups succeed. A root of any class other than
      // LinearLayout throws ClassCastException here.
      return new CodeFragmentBinding((LinearLayout) rootView, button0, button1, button2,
          button3, button4, button5, button6, button7, button8, button9, codeCancelButton,
          codeResetButton, deleteButton, imageStackView, imageView0, imageView1, imageView2,
          imageView3, messageTextView);
    }
    // getResourceName gives the full "package:type/entry" form, for example
    // "com.sybevo.trittbrett:id/button0".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

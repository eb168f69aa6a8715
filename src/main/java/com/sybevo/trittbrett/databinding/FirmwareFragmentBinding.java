/*
 * Wraps the firmware_fragment layout so code can reach its nine child views through final fields
 * instead of repeated lookups. Both inflate overloads end in bind. bind resolves every view once,
 * in a fixed order, and only then builds the instance through the private constructor. If a view
 * is absent, bind stops at the first gap and throws, so any binding that exists carries all nine
 * non-null references.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class FirmwareFragmentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as FrameLayout rather
   * than as a plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bootVersionTextView;

  @NonNull
  public final TextView ctrlCodeTextView;

  @NonNull
  public final TextView fwVersionTextView;

  @NonNull
  public final TextView hwModelTextView;

  @NonNull
  public final TextView hwVersionTextView;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final ProgressBar updateProgressBar;

  @NonNull
  public final TextView updateStatusTextView;

  /**
   * Private, so bind is the only way to create an instance. It stores the references without
   * checking them and relies on bind's null checks.
   */
  private FirmwareFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bootVersionTextView, @NonNull TextView ctrlCodeTextView,
      @NonNull TextView fwVersionTextView, @NonNull TextView hwModelTextView,
      @NonNull TextView hwVersionTextView, @NonNull TextView progressTextView,
      @NonNull Button updateButton, @NonNull ProgressBar updateProgressBar,
      @NonNull TextView updateStatusTextView) {
    this.rootView = rootView;
    this.bootVersionTextView = bootVersionTextView;
    this.ctrlCodeTextView = ctrlCodeTextView;
    this.fwVersionTextView = fwVersionTextView;
    this.hwModelTextView = hwModelTextView;
    this.hwVersionTextView = hwVersionTextView;
    this.progressTextView = progressTextView;
    this.updateButton = updateButton;
    this.updateProgressBar = updateProgressBar;
    this.updateStatusTextView = updateStatusTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirmwareFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent, so the root's layout attributes are not turned into layout
    // parameters and the root stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirmwareFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given. The parent only supplies
    // layout parameters and attaching is done by hand below, so bind receives the layout's own
    // root; with true, inflate would return the parent instead.
    View root = inflater.inflate(R.layout.firmware_fragment, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; a null parent fails here with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirmwareFragmentBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so when the block is left early it still holds the ID of the
    // first view that was not found.
    int id;
    // Each break jumps past the return to the error path; reaching the return means every lookup
    // succeeded.
    missingId: {
      id = R.id.boot_version_textView;
      TextView bootVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (bootVersionTextView == null) {
        break missingId;
      }

      id = R.id.ctrl_code_textView;
      TextView ctrlCodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (ctrlCodeTextView == null) {
        break missingId;
      }

      id = R.id.fw_version_textView;
      TextView fwVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (fwVersionTextView == null) {
        break missingId;
      }

      id = R.id.hw_model_textView;
      TextView hwModelTextView = ViewBindings.findChildViewById(rootView, id);
      if (hwModelTextView == null) {
        break missingId;
      }

      id = R.id.hw_version_textView;
      TextView hwVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (hwVersionTextView == null) {
        break missingId;
      }

      id = R.id.progress_textView;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.update_Button;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.update_progressBar;
      ProgressBar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      id = R.id.update_status_textView;
      TextView updateStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (updateStatusTextView == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout; any other root type fails here with a
      // ClassCastException rather than with the missing-view message.
      return new FirmwareFragmentBinding((FrameLayout) rootView, bootVersionTextView,
          ctrlCodeTextView, fwVersionTextView, hwModelTextView, hwVersionTextView,
          progressTextView, updateButton, updateProgressBar, updateStatusTextView);
    }
    // getResourceName gives "package:type/entry", so the message reads e.g. "Missing required view
    // with ID: com.sybevo.trittbrett:id/update_Button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

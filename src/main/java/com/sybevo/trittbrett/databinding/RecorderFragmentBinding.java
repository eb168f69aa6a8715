/*
 * Wraps the recorder_fragment layout in typed fields: a FrameLayout root with a RecyclerView, a
 * button, a LinearLayout and a text view found below it. inflate creates the layout and hands its
 * root to bind, which checks the four children in a fixed order and throws on the first one
 * absent. Only a complete set reaches the private constructor.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class RecorderFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView hornList;

  @NonNull
  public final Button hornRecordButton;

  @NonNull
  public final LinearLayout recordLinearLayout;

  @NonNull
  public final TextView recordTextView;

  private RecorderFragmentBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView hornList,
      @NonNull Button hornRecordButton, @NonNull LinearLayout recordLinearLayout,
      @NonNull TextView recordTextView) {
    this.rootView = rootView;
    this.hornList = hornList;
    this.hornRecordButton = hornRecordButton;
    this.recordLinearLayout = recordLinearLayout;
    this.recordTextView = recordTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecorderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no container to take layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecorderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the FrameLayout itself; attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.recorder_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecorderFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.horn_list;
      // findChildViewById searches only below rootView, not rootView itself; the generic result is
      // cast on assignment, so a view of the wrong type throws ClassCastException rather than
      // counting as missing.
      RecyclerView hornList = ViewBindings.findChildViewById(rootView, id);
      if (hornList == null) {
        break missingId;
      }

      id = R.id.horn_record_button;
      Button hornRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (hornRecordButton == null) {
        break missingId;
      }

      id = R.id.record_linearLayout;
      LinearLayout recordLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordLinearLayout == null) {
        break missingId;
      }

      id = R.id.record_textView;
      TextView recordTextView = ViewBindings.findChildViewById(rootView, id);
      if (recordTextView == null) {
        break missingId;
      }

      return new RecorderFragmentBinding((FrameLayout) rootView, hornList, hornRecordButton,
          recordLinearLayout, recordTextView);
    }
    // Example: if horn_record_button and record_textView are both absent, id still holds
    // horn_record_button's ID, because the break came at the second check, and the message names
    // that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the custom_action layout, a RelativeLayout root holding one required TextView, to typed
 * final fields. Either inflate overload ends in bind, or bind can be called on an already inflated
 * view, and bind throws naming the first required view it cannot find.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class CustomActionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout actionLayout;

  @NonNull
  public final TextView actionTextView;

  private CustomActionBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout actionLayout, @NonNull TextView actionTextView) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.actionTextView = actionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root instead of parent, so bind always
    // receives the custom_action root. Attaching is done by hand, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.custom_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomActionBinding bind(@NonNull View rootView) {
    // The root itself is actionLayout, so it is cast rather than looked up. A root of any other
    // type throws ClassCastException here, before any lookup runs.
    RelativeLayout actionLayout = (RelativeLayout) rootView;

    int id;
    missingId: {
      id = R.id.action_textView;
      TextView actionTextView = ViewBindings.findChildViewById(rootView, id);
      if (actionTextView == null) {
        break missingId;
      }

      return new CustomActionBinding((RelativeLayout) rootView, actionLayout, actionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

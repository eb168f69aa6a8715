/*
 * Binds the pdf_fragment layout, whose ConstraintLayout root holds a single PDFView. bind checks
 * for that one view and throws if it is absent. Otherwise the binding exposes the view through
 * pdfView and the root through getRoot.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.sybevo.trittbrett.R;

public final class PdfFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PDFView pdfView;

  private PdfFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull PDFView pdfView) {
    this.rootView = rootView;
    this.pdfView = pdfView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PdfFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PdfFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the ConstraintLayout as the returned view. If attachToParent is
    // true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.pdf_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PdfFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws a ClassCastException.
      return new PdfFragmentBinding((ConstraintLayout) rootView, pdfView);
    }
    // Only reached when pdfView is missing, so the resolved name is always that of R.id.pdfView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

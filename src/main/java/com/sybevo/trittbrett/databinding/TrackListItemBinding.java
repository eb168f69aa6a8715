/*
 * Binds the track_list_item layout, a LinearLayout row holding date, distance and duration
 * TextViews and a delete ImageButton. The short inflate overload creates the row detached; the
 * three-argument form can add it to a parent. Both pass the root to bind, which resolves the four
 * children and throws a NullPointerException naming the first missing ID.
 */
package com.sybevo.trittbrett.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sybevo.trittbrett.R;

public final class TrackListItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView dateTextView;

    @NonNull
    public final ImageButton deleteTrackButton;

    @NonNull
    public final TextView distanceTextView;

    @NonNull
    public final TextView durationTextView;

    /**
     * Private, so every instance comes from bind with all four views resolved.
     */
    private TrackListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView dateTextView,
            @NonNull ImageButton deleteTrackButton, @NonNull TextView distanceTextView,
            @NonNull TextView durationTextView) {
        this.rootView = rootView;
        this.dateTextView = dateTextView;
        this.deleteTrackButton = deleteTrackButton;
        this.distanceTextView = distanceTextView;
        this.durationTextView = durationTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TrackListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TrackListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params, so the row keeps the sizes set in XML. Passing false
        // for attachToParent leaves adding the row to the caller.
        View root = inflater.inflate(R.layout.track_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TrackListItemBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing and reports its ID.
        int id;
        // The layout must declare exactly these four IDs, including the capital B in
        // delete_track_Button. Checking stops at the first absent one; for example, date_textView
        // is checked before delete_track_Button.
        missingId: {
            id = R.id.date_textView;
            TextView dateTextView = ViewBindings.findChildViewById(rootView, id);
            if (dateTextView == null) {
                break missingId;
            }

            id = R.id.delete_track_Button;
            ImageButton deleteTrackButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteTrackButton == null) {
                break missingId;
            }

            id = R.id.distance_textView;
            TextView distanceTextView = ViewBindings.findChildViewById(rootView, id);
            if (distanceTextView == null) {
                break missingId;
            }

            id = R.id.duration_textView;
            TextView durationTextView = ViewBindings.findChildViewById(rootView, id);
            if (durationTextView == null) {
                break missingId;
            }

            // The layout root must be a LinearLayout for this cast to succeed.
            return new TrackListItemBinding((LinearLayout) rootView, dateTextView, deleteTrackButton,
                    distanceTextView, durationTextView);
        }
        // id holds the last ID tried, which is the missing one, since each successful lookup moves
        // on to assign the next.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

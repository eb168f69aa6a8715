/*
 * Binds the volume_popup layout: a LinearLayout root with a TextView for the audio file, a mute
 * ImageButton, a Material Slider and a TextView for the volume. bind resolves those four children
 * by ID and takes volumePopup from the root itself, so getRoot and volumePopup return the same
 * view. Any missing child makes bind throw a NullPointerException naming its ID.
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

import com.google.android.material.slider.Slider;
import com.sybevo.trittbrett.R;

public final class VolumePopupBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView audioFileTextView;

    @NonNull
    public final ImageButton muteButton;

    /**
     * Same object as rootView; bind assigns the root here instead of searching for it.
     */
    @NonNull
    public final LinearLayout volumePopup;

    @NonNull
    public final Slider volumeSlider;

    @NonNull
    public final TextView volumeTextView;

    /**
     * Called only from bind, once the four looked-up views are non-null.
     */
    private VolumePopupBinding(@NonNull LinearLayout rootView,
            @NonNull TextView audioFileTextView, @NonNull ImageButton muteButton,
            @NonNull LinearLayout volumePopup, @NonNull Slider volumeSlider,
            @NonNull TextView volumeTextView) {
        this.rootView = rootView;
        this.audioFileTextView = audioFileTextView;
        this.muteButton = muteButton;
        this.volumePopup = volumePopup;
        this.volumeSlider = volumeSlider;
        this.volumeTextView = volumeTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VolumePopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VolumePopupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the layout root rather than the parent because attachToRoot is false, so bind
        // gets the LinearLayout it casts.
        View root = inflater.inflate(R.layout.volume_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VolumePopupBinding bind(@NonNull View rootView) {
        // Leaves the block at the first required view that is missing and reports its ID.
        int id;
        // Lookup order is audio file text, mute button, slider, then volume text. The first null
        // stops the block with id set to that view's ID.
        missingId: {
            id = R.id.audio_file_textView;
            TextView audioFileTextView = ViewBindings.findChildViewById(rootView, id);
            if (audioFileTextView == null) {
                break missingId;
            }

            id = R.id.mute_button;
            ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
            if (muteButton == null) {
                break missingId;
            }

            // The root is the popup container, so no lookup or null check is needed and id stays
            // at R.id.mute_button. The cast requires a LinearLayout root.
            LinearLayout volumePopup = (LinearLayout) rootView;

            id = R.id.volume_slider;
            Slider volumeSlider = ViewBindings.findChildViewById(rootView, id);
            if (volumeSlider == null) {
                break missingId;
            }

            id = R.id.volume_textView;
            TextView volumeTextView = ViewBindings.findChildViewById(rootView, id);
            if (volumeTextView == null) {
                break missingId;
            }

            return new VolumePopupBinding((LinearLayout) rootView, audioFileTextView, muteButton,
                    volumePopup, volumeSlider, volumeTextView);
        }
        // Reached only by a break, so id is one of the four looked-up IDs, never the root's.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Finds the six views of the stream-mode bar under a given root and keeps them as final fields.
 * bind checks them in field order: the two mask layouts, then the off and on layouts, then the off
 * and on labels. The off and on layouts are taken as plain View, so any view type is accepted
 * there, while the others are cast and must match.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calveria.wifi.vpn.free.R;

/**
 * Views of the stream-mode bar (global / smart) that the line selection screen includes. It has
 * only bind, as SelectLineBinding builds it from the included view.
 */
public final class StreamModeBarBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutStreamModeAutoMask;

  @NonNull
  public final LinearLayout layoutStreamModeFullMask;

  @NonNull
  public final View layoutStreamModeOff;

  @NonNull
  public final View layoutStreamModeOn;

  @NonNull
  public final TextView textStreamModeOff;

  @NonNull
  public final TextView textStreamModeOn;

  public StreamModeBarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutStreamModeAutoMask,
      @NonNull LinearLayout layoutStreamModeFullMask, @NonNull View layoutStreamModeOff,
      @NonNull View layoutStreamModeOn, @NonNull TextView textStreamModeOff,
      @NonNull TextView textStreamModeOn) {
    this.rootView = rootView;
    this.layoutStreamModeAutoMask = layoutStreamModeAutoMask;
    this.layoutStreamModeFullMask = layoutStreamModeFullMask;
    this.layoutStreamModeOff = layoutStreamModeOff;
    this.layoutStreamModeOn = layoutStreamModeOn;
    this.textStreamModeOff = textStreamModeOff;
    this.textStreamModeOn = textStreamModeOn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamModeBarBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left by break at the first missing view, with id naming it; reaching
    // the return means all six were found.
    missingId: {
      id = R.id.layout_stream_mode_auto_mask;
      LinearLayout layoutStreamModeAutoMask = (LinearLayout) rootView.findViewById(id);
      if (layoutStreamModeAutoMask == null) {
        break missingId;
      }

      id = R.id.layout_stream_mode_full_mask;
      LinearLayout layoutStreamModeFullMask = (LinearLayout) rootView.findViewById(id);
      if (layoutStreamModeFullMask == null) {
        break missingId;
      }

      id = R.id.layout_stream_mode_off;
      // No cast here: whatever view carries this id is accepted.
      View layoutStreamModeOff = rootView.findViewById(id);
      if (layoutStreamModeOff == null) {
        break missingId;
      }

      id = R.id.layout_stream_mode_on;
      View layoutStreamModeOn = rootView.findViewById(id);
      if (layoutStreamModeOn == null) {
        break missingId;
      }

      id = R.id.text_stream_mode_off;
      TextView textStreamModeOff = (TextView) rootView.findViewById(id);
      if (textStreamModeOff == null) {
        break missingId;
      }

      id = R.id.text_stream_mode_on;
      TextView textStreamModeOn = (TextView) rootView.findViewById(id);
      if (textStreamModeOn == null) {
        break missingId;
      }

      // The root itself is cast to LinearLayout, so binding a view of another type throws
      // ClassCastException.
      return new StreamModeBarBinding((LinearLayout) rootView, layoutStreamModeAutoMask,
          layoutStreamModeFullMask, layoutStreamModeOff, layoutStreamModeOn, textStreamModeOff,
          textStreamModeOn);
    }
    // For example, if text_stream_mode_on is missing, id still holds its id here, and the message
    // ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

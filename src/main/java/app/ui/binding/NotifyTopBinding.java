/*
 * Wraps an existing notice bar view, finding its icon and text children by the ids icon and text,
 * and fails at once when either is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calveria.wifi.vpn.free.R;

/**
 * Holds the views of the urgent notice bar on the home screen (layout_notify_top_shield), which
 * HomeBinding binds through its include. Like DrawerContentBinding it has only bind.
 */
public final class NotifyTopBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  public NotifyTopBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyTopBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id at the lookup that failed; falling through to the throw reports that
    // view's resource name.
    missingId: {
      id = R.id.icon;
      ImageView icon = (ImageView) rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = (TextView) rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The root is cast, so bind expects the bar's top view to be a LinearLayout.
      return new NotifyTopBinding((LinearLayout) rootView, icon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown rather than null returned, so callers never hold a binding with
    // absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one notification list item whose root is a CardView, exposing a type icon, a read-state
 * icon, a left-side layout and two text views. inflate creates an item from its layout and calls
 * bind, and bind is also public for an item view inflated elsewhere. Lookups run in order, and the
 * first absent ID ends binding with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.calveria.wifi.vpn.free.R;

public final class NotifyItemBinding {
  @NonNull
  public final CardView rootView;

  /**
   * Refers to the same CardView as rootView; bind casts the root view for it instead of searching
   * for an ID.
   */
  @NonNull
  public final CardView cardRoot;

  @NonNull
  public final ImageView notifyTypeIcon;

  @NonNull
  public final ImageView readIcon;

  @NonNull
  public final LinearLayout itemLeftLayout;

  @NonNull
  public final TextView notifyContent;

  @NonNull
  public final TextView notifyType;

  public NotifyItemBinding(@NonNull CardView rootView, @NonNull CardView cardRoot,
      @NonNull ImageView notifyTypeIcon, @NonNull ImageView readIcon,
      @NonNull LinearLayout itemLeftLayout, @NonNull TextView notifyContent,
      @NonNull TextView notifyType) {
    this.rootView = rootView;
    this.cardRoot = cardRoot;
    this.notifyTypeIcon = notifyTypeIcon;
    this.readIcon = readIcon;
    this.itemLeftLayout = itemLeftLayout;
    this.notifyContent = notifyContent;
    this.notifyType = notifyType;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand only when asked, so bind receives the item's own
    // root rather than parent; passing parent still lets the inflater build layout params.
    View root = inflater.inflate(R.layout.item_notify_adapter_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotifyItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root of another type throws ClassCastException before any
      // child is checked; it never leads to the missing-ID message.
      CardView cardRoot = (CardView) rootView;

      id = R.id.im_notify_type;
      ImageView notifyTypeIcon = (ImageView) rootView.findViewById(id);
      if (notifyTypeIcon == null) {
        break missingId;
      }

      id = R.id.img_is_read;
      ImageView readIcon = (ImageView) rootView.findViewById(id);
      if (readIcon == null) {
        break missingId;
      }

      id = R.id.item_linear_left;
      LinearLayout itemLeftLayout = (LinearLayout) rootView.findViewById(id);
      if (itemLeftLayout == null) {
        break missingId;
      }

      id = R.id.tv_notify_content;
      TextView notifyContent = (TextView) rootView.findViewById(id);
      if (notifyContent == null) {
        break missingId;
      }

      id = R.id.tv_notify_type;
      TextView notifyType = (TextView) rootView.findViewById(id);
      if (notifyType == null) {
        break missingId;
      }

      return new NotifyItemBinding((CardView) rootView, cardRoot, notifyTypeIcon, readIcon,
          itemLeftLayout, notifyContent, notifyType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

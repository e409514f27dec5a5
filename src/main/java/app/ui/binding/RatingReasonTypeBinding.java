/*
 * Binds a rating-reason row: a LinearLayout root containing a nested layout, a check box, a text
 * view and an edit field. inflate creates the row and calls bind. bind checks the four child IDs
 * in order and throws on the first absent one. The root itself is stored in two fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.wifi.vpn.free.R;

public final class RatingReasonTypeBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The same object as rootView, taken from the root view by a cast rather than found by ID.
   */
  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final LinearLayout layoutReasonType;

  @NonNull
  public final EditText reasonEditText;

  @NonNull
  public final CheckBox typeCheckBox;

  @NonNull
  public final TextView typeTextView;

  public RatingReasonTypeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentRoot, @NonNull LinearLayout layoutReasonType,
      @NonNull EditText reasonEditText, @NonNull CheckBox typeCheckBox,
      @NonNull TextView typeTextView) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.layoutReasonType = layoutReasonType;
    this.reasonEditText = reasonEditText;
    this.typeCheckBox = typeCheckBox;
    this.typeTextView = typeTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RatingReasonTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the row by hand when asked, so bind gets the row root rather than
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_rating_reason_type_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RatingReasonTypeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A root that is not a LinearLayout throws ClassCastException here, before any child ID is
      // checked, rather than reaching the missing-ID message.
      LinearLayout contentRoot = (LinearLayout) rootView;

      id = R.id.layout_reason_type;
      LinearLayout layoutReasonType = (LinearLayout) rootView.findViewById(id);
      if (layoutReasonType == null) {
        break missingId;
      }

      id = R.id.reason_edit_text;
      EditText reasonEditText = (EditText) rootView.findViewById(id);
      if (reasonEditText == null) {
        break missingId;
      }

      id = R.id.type_check_box;
      CheckBox typeCheckBox = (CheckBox) rootView.findViewById(id);
      if (typeCheckBox == null) {
        break missingId;
      }

      id = R.id.type_text_view;
      TextView typeTextView = (TextView) rootView.findViewById(id);
      if (typeTextView == null) {
        break missingId;
      }

      return new RatingReasonTypeBinding((LinearLayout) rootView, contentRoot, layoutReasonType,
          reasonEditText, typeCheckBox, typeTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Looks up and holds the views of one line-list row, so callers reach them as fields. inflate
 * builds the row from its layout and hands it to bind. bind finds each required child by id and
 * either returns a full binding or throws, naming the first id it could not find. The root must be
 * a CardView, since bind casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.calveria.wifi.vpn.free.R;

/**
 * Views of one row of the line list. The root is the card itself and is also exposed as
 * countryItemCardView.
 */
public final class ItemLineBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final CheckBox checkCurrentLine;

  @NonNull
  public final CardView countryItemCardView;

  @NonNull
  public final TextView countryLineName;

  @NonNull
  public final TextView locDescAuto;

  @NonNull
  public final ImageView nationalFlag;

  public ItemLineBinding(@NonNull CardView rootView, @NonNull CheckBox checkCurrentLine,
      @NonNull CardView countryItemCardView, @NonNull TextView countryLineName,
      @NonNull TextView locDescAuto, @NonNull ImageView nationalFlag) {
    this.rootView = rootView;
    this.checkCurrentLine = checkCurrentLine;
    this.countryItemCardView = countryItemCardView;
    this.countryLineName = countryLineName;
    this.locDescAuto = locDescAuto;
    this.nationalFlag = nationalFlag;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added by hand, so the binding always wraps the row view
    // itself rather than the parent that inflate returns when attaching.
    View root = inflater.inflate(R.layout.item_line_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLineBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the missing view's
    // id, so the code after it can name that view.
    missingId: {
      id = R.id.check_current_line;
      CheckBox checkCurrentLine = (CheckBox) rootView.findViewById(id);
      if (checkCurrentLine == null) {
        break missingId;
      }

      // The card is the root (id country_item_card_view), so it is cast rather than looked up.
      CardView countryItemCardView = (CardView) rootView;

      id = R.id.country_line_name;
      TextView countryLineName = (TextView) rootView.findViewById(id);
      if (countryLineName == null) {
        break missingId;
      }

      id = R.id.loc_desc_auto;
      TextView locDescAuto = (TextView) rootView.findViewById(id);
      if (locDescAuto == null) {
        break missingId;
      }

      id = R.id.national_flag;
      ImageView nationalFlag = (ImageView) rootView.findViewById(id);
      if (nationalFlag == null) {
        break missingId;
      }

      return new ItemLineBinding((CardView) rootView, checkCurrentLine, countryItemCardView,
          countryLineName, locDescAuto, nationalFlag);
    }
    // getResourceName gives the full resource name, e.g. one ending in id/national_flag, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

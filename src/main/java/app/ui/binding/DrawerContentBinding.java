/*
 * Holds typed references to the views of a drawer content layout whose root is a FrameLayout. The
 * static bind method takes a view the caller has already inflated and looks up each child by
 * resource ID in a fixed order. It stops at the first one that is absent; otherwise it passes all
 * of them, plus the root, to the constructor, which stores them in final fields. The class offers
 * bind but no inflate, so it is reached through an enclosing binding that calls bind on an
 * included view, as HomeBinding does, or on a view inflated elsewhere.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calveria.wifi.vpn.free.R;

/**
 * Every field is final and set once by the constructor; the views they refer to stay mutable and
 * belong to the hierarchy passed to bind.
 */
public final class DrawerContentBinding {
  /**
   * The same object that was passed to bind, cast to FrameLayout; bind throws ClassCastException
   * if the layout root has another type.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView autoRenewIcon;

  @NonNull
  public final LinearLayout checkUpdate;

  @NonNull
  public final LinearLayout clickCopyGid;

  @NonNull
  public final LinearLayout customerOnline;

  @NonNull
  public final ImageView imgLogIcon;

  @NonNull
  public final ImageView imgRateApp;

  @NonNull
  public final LinearLayout linearNotification;

  @NonNull
  public final ImageView logIcon;

  @NonNull
  public final ImageView menuCsIcon;

  @NonNull
  public final TextView menuCsStyle;

  @NonNull
  public final TextView menuVersion;

  @NonNull
  public final TextView menuVersionUpgrade;

  @NonNull
  public final LinearLayout rateApp;

  @NonNull
  public final LinearLayout selectLine;

  @NonNull
  public final TextView tvCopyOk;

  @NonNull
  public final TextView tvNotifySize;

  @NonNull
  public final TextView tvRateApp;

  @NonNull
  public final TextView tvUpLog;

  @NonNull
  public final LinearLayout uploadLog;

  @NonNull
  public final LinearLayout userAccountPage;

  @NonNull
  public final TextView userGid;

  /**
   * Stores its arguments without checks; the NonNull annotations are lint hints only, so any
   * caller other than bind must supply non-null views itself.
   */
  public DrawerContentBinding(@NonNull FrameLayout rootView, @NonNull ImageView autoRenewIcon,
      @NonNull LinearLayout checkUpdate, @NonNull LinearLayout clickCopyGid,
      @NonNull LinearLayout customerOnline, @NonNull ImageView imgLogIcon,
      @NonNull ImageView imgRateApp, @NonNull LinearLayout linearNotification,
      @NonNull ImageView logIcon,
      @NonNull ImageView menuCsIcon, @NonNull TextView menuCsStyle, @NonNull TextView menuVersion,
      @NonNull TextView menuVersionUpgrade, @NonNull LinearLayout rateApp,
      @NonNull LinearLayout selectLine, @NonNull TextView tvCopyOk,
      @NonNull TextView tvNotifySize, @NonNull TextView tvRateApp, @NonNull TextView tvUpLog,
      @NonNull LinearLayout uploadLog, @NonNull LinearLayout userAccountPage,
      @NonNull TextView userGid) {
    this.rootView = rootView;
    this.autoRenewIcon = autoRenewIcon;
    this.checkUpdate = checkUpdate;
    this.clickCopyGid = clickCopyGid;
    this.customerOnline = customerOnline;
    this.imgLogIcon = imgLogIcon;
    this.imgRateApp = imgRateApp;
    this.linearNotification = linearNotification;
    this.logIcon = logIcon;
    this.menuCsIcon = menuCsIcon;
    this.menuCsStyle = menuCsStyle;
    this.menuVersion = menuVersion;
    this.menuVersionUpgrade = menuVersionUpgrade;
    this.rateApp = rateApp;
    this.selectLine = selectLine;
    this.tvCopyOk = tvCopyOk;
    this.tvNotifySize = tvNotifySize;
    this.tvRateApp = tvRateApp;
    this.tvUpLog = tvUpLog;
    this.uploadLog = uploadLog;
    this.userAccountPage = userAccountPage;
    this.userGid = userGid;
  }

  @NonNull
  public static DrawerContentBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was not
    // found; it is declared outside the labeled block so the error path below can still read it.
    int id;
    // Each break leaves this block, skips the return and lands on the error path; reaching the end
    // of the block means all twenty-one child lookups succeeded.
    missingId: {
      id = R.id.autoRenew_icon;
      // findViewById searches rootView and its descendants and returns null when nothing matches;
      // if the match has another type, the cast throws ClassCastException instead of taking the
      // break.
      ImageView autoRenewIcon = (ImageView) rootView.findViewById(id);
      if (autoRenewIcon == null) {
        break missingId;
      }

      id = R.id.check_update;
      LinearLayout checkUpdate = (LinearLayout) rootView.findViewById(id);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.click_copy_gid;
      LinearLayout clickCopyGid = (LinearLayout) rootView.findViewById(id);
      if (clickCopyGid == null) {
        break missingId;
      }

      id = R.id.customer_online;
      LinearLayout customerOnline = (LinearLayout) rootView.findViewById(id);
      if (customerOnline == null) {
        break missingId;
      }

      id = R.id.img_log_icon;
      ImageView imgLogIcon = (ImageView) rootView.findViewById(id);
      if (imgLogIcon == null) {
        break missingId;
      }

      id = R.id.img_rate_app;
      ImageView imgRateApp = (ImageView) rootView.findViewById(id);
      if (imgRateApp == null) {
        break missingId;
      }

      id = R.id.linear_notification;
      LinearLayout linearNotification = (LinearLayout) rootView.findViewById(id);
      if (linearNotification == null) {
        break missingId;
      }

      id = R.id.log_icon;
      ImageView logIcon = (ImageView) rootView.findViewById(id);
      if (logIcon == null) {
        break missingId;
      }

      id = R.id.menu_cs_icon;
      ImageView menuCsIcon = (ImageView) rootView.findViewById(id);
      if (menuCsIcon == null) {
        break missingId;
      }

      id = R.id.menu_cs_style;
      TextView menuCsStyle = (TextView) rootView.findViewById(id);
      if (menuCsStyle == null) {
        break missingId;
      }

      id = R.id.menu_version;
      TextView menuVersion = (TextView) rootView.findViewById(id);
      if (menuVersion == null) {
        break missingId;
      }

      id = R.id.menu_version_upgrade;
      TextView menuVersionUpgrade = (TextView) rootView.findViewById(id);
      if (menuVersionUpgrade == null) {
        break missingId;
      }

      id = R.id.rate_app;
      LinearLayout rateApp = (LinearLayout) rootView.findViewById(id);
      if (rateApp == null) {
        break missingId;
      }

      id = R.id.select_line;
      LinearLayout selectLine = (LinearLayout) rootView.findViewById(id);
      if (selectLine == null) {
        break missingId;
      }

      id = R.id.tv_copyOk;
      TextView tvCopyOk = (TextView) rootView.findViewById(id);
      if (tvCopyOk == null) {
        break missingId;
      }

      id = R.id.tv_notify_size;
      TextView tvNotifySize = (TextView) rootView.findViewById(id);
      if (tvNotifySize == null) {
        break missingId;
      }

      id = R.id.tv_rate_app;
      TextView tvRateApp = (TextView) rootView.findViewById(id);
      if (tvRateApp == null) {
        break missingId;
      }

      id = R.id.tv_up_log;
      TextView tvUpLog = (TextView) rootView.findViewById(id);
      if (tvUpLog == null) {
        break missingId;
      }

      id = R.id.upload_log;
      LinearLayout uploadLog = (LinearLayout) rootView.findViewById(id);
      if (uploadLog == null) {
        break missingId;
      }

      id = R.id.user_account_page;
      LinearLayout userAccountPage = (LinearLayout) rootView.findViewById(id);
      if (userAccountPage == null) {
        break missingId;
      }

      id = R.id.user_gid;
      TextView userGid = (TextView) rootView.findViewById(id);
      if (userGid == null) {
        break missingId;
      }

      // The root is cast only here, after every child was found, so a missing child is reported
      // ahead of a wrong root type.
      return new DrawerContentBinding((FrameLayout) rootView, autoRenewIcon, checkUpdate,
          clickCopyGid, customerOnline, imgLogIcon, imgRateApp, linearNotification, logIcon, menuCsIcon,
          menuCsStyle, menuVersion, menuVersionUpgrade, rateApp, selectLine, tvCopyOk, tvNotifySize,
          tvRateApp, tvUpLog, uploadLog, userAccountPage, userGid);
    }
    // Turns the numeric ID into its package-qualified resource name for the message. For example,
    // if autoRenew_icon is found but check_update is not, id still equals R.id.check_update and
    // the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means bind never hands back a partly bound instance; only
    // the first absent ID is named even when several are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the home screen layout: a FrameLayout root holding a DrawerLayout, a toolbar, VPN control
 * widgets, a banner, notice areas and an update tip card. bind looks up each child by ID in a
 * fixed order. For the two included layouts it delegates to DrawerContentBinding.bind and
 * NotifyTopBinding.bind, so their children are checked as well, and it stores the resulting nested
 * bindings beside the plain views. inflate inflates the layout, optionally attaches it, then calls
 * bind. An absent view ends binding with a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calveria.wifi.vpn.free.R;
import com.calveria.wifi.vpn.free.pages.home.widgets.HomeBannerView;
import com.calveria.wifi.vpn.free.pages.home.widgets.VPNConnectedView;
import com.calveria.wifi.vpn.free.pages.home.widgets.VPNOperationButton;

public final class HomeBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Found under btn_vpn_operation; the field name differs from both the ID and the constructor
   * parameter btnVpnOperation.
   */
  @NonNull
  public final com.calveria.wifi.vpn.free.pages.home.widgets.VPNOperationButton vpnOperationButton;

  @NonNull
  public final ImageView closeUpdateTip;

  /**
   * Holds the TextView found under the current_line ID, which reaches the constructor as its
   * currentLine argument.
   */
  @NonNull
  public final TextView tvRateApp;

  @NonNull
  public final LinearLayout currentLineLayout;

  @NonNull
  public final LinearLayout drawerSlideLayout;

  @NonNull
  public final FrameLayout flShowProgress;

  @NonNull
  public final HomeBannerView homeBannerView;

  @NonNull
  public final DrawerLayout homeDrawerLayout;

  @NonNull
  public final Toolbar homeToolbar;

  /**
   * Nested binding built from the view with ID include_drawer_layout; the drawer's children are
   * reached through it, for example includeDrawer.userGid.
   */
  @NonNull
  public final DrawerContentBinding includeDrawer;

  /**
   * Nested binding built by NotifyTopBinding.bind from the view with ID include_notify_top, stored
   * from the includeNotifyTop parameter.
   */
  @NonNull
  public final NotifyTopBinding urgencyNotifyLayout;

  @NonNull
  public final LinearLayout layoutTopContainer;

  @NonNull
  public final LinearLayout linearTopNotify;

  /**
   * The urgent notice bar, the same view as linearTopNotify.
   */
  @NonNull
  public final LinearLayout urgencyNotify;

  @NonNull
  public final RelativeLayout rlHomeGroup;

  @NonNull
  public final TextView tvSdkEnvTip;

  @NonNull
  public final CardView versionUpdateTip;

  @NonNull
  public final VPNConnectedView vpnConnectedView;

  /**
   * Parameter names follow the layout IDs while several fields use other names, so match arguments
   * by position. currentLine goes to tvRateApp, btnVpnOperation goes to vpnOperationButton and
   * includeNotifyTop goes to urgencyNotifyLayout, while linearTopNotify fills two fields.
   */
  public HomeBinding(@NonNull FrameLayout rootView,
      @NonNull VPNOperationButton btnVpnOperation, @NonNull ImageView closeUpdateTip,
      @NonNull TextView currentLine, @NonNull LinearLayout currentLineLayout,
      @NonNull LinearLayout drawerSlideLayout, @NonNull FrameLayout flShowProgress,
      @NonNull HomeBannerView homeBannerView, @NonNull DrawerLayout homeDrawerLayout,
      @NonNull Toolbar homeToolbar, @NonNull DrawerContentBinding includeDrawer,
      @NonNull NotifyTopBinding includeNotifyTop, @NonNull LinearLayout layoutTopContainer,
      @NonNull LinearLayout linearTopNotify, @NonNull RelativeLayout rlHomeGroup,
      @NonNull TextView tvSdkEnvTip, @NonNull CardView versionUpdateTip,
      @NonNull VPNConnectedView vpnConnectedView) {
    this.rootView = rootView;
    this.vpnOperationButton = btnVpnOperation;
    this.closeUpdateTip = closeUpdateTip;
    this.tvRateApp = currentLine;
    this.currentLineLayout = currentLineLayout;
    this.drawerSlideLayout = drawerSlideLayout;
    this.flShowProgress = flShowProgress;
    this.homeBannerView = homeBannerView;
    this.homeDrawerLayout = homeDrawerLayout;
    this.homeToolbar = homeToolbar;
    this.includeDrawer = includeDrawer;
    this.urgencyNotifyLayout = includeNotifyTop;
    this.layoutTopContainer = layoutTopContainer;
    this.linearTopNotify = linearTopNotify;
    this.urgencyNotify = linearTopNotify;
    this.rlHomeGroup = rlHomeGroup;
    this.tvSdkEnvTip = tvSdkEnvTip;
    this.versionUpdateTip = versionUpdateTip;
    this.vpnConnectedView = vpnConnectedView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and adds the view by hand when asked, so bind receives the new root rather
    // than parent; a null parent works only with attachToParent false.
    View root = inflater.inflate(R.layout.fragment_home_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so after a break it is the ID the error message names.
    int id;
    missingId: {
      id = R.id.btn_vpn_operation;
      VPNOperationButton btnVpnOperation = (VPNOperationButton) rootView.findViewById(id);
      if (btnVpnOperation == null) {
        break missingId;
      }

      id = R.id.close_update_tip;
      ImageView closeUpdateTip = (ImageView) rootView.findViewById(id);
      if (closeUpdateTip == null) {
        break missingId;
      }

      id = R.id.current_line;
      TextView currentLine = (TextView) rootView.findViewById(id);
      if (currentLine == null) {
        break missingId;
      }

      id = R.id.current_line_layout;
      LinearLayout currentLineLayout = (LinearLayout) rootView.findViewById(id);
      if (currentLineLayout == null) {
        break missingId;
      }

      id = R.id.drawer_slide_layout;
      LinearLayout drawerSlideLayout = (LinearLayout) rootView.findViewById(id);
      if (drawerSlideLayout == null) {
        break missingId;
      }

      id = R.id.fl_show_progress;
      FrameLayout flShowProgress = (FrameLayout) rootView.findViewById(id);
      if (flShowProgress == null) {
        break missingId;
      }

      id = R.id.home_banner_view;
      HomeBannerView homeBannerView = (HomeBannerView) rootView.findViewById(id);
      if (homeBannerView == null) {
        break missingId;
      }

      id = R.id.home_drawer_layout;
      DrawerLayout homeDrawerLayout = (DrawerLayout) rootView.findViewById(id);
      if (homeDrawerLayout == null) {
        break missingId;
      }

      id = R.id.home_toolbar;
      Toolbar homeToolbar = (Toolbar) rootView.findViewById(id);
      if (homeToolbar == null) {
        break missingId;
      }

      id = R.id.include_drawer_layout;
      // Only the include's root is checked here. DrawerContentBinding.bind then checks the
      // children and throws its own NullPointerException naming the inner ID, which ends this
      // method before any later ID is looked up.
      View includeDrawer = rootView.findViewById(id);
      if (includeDrawer == null) {
        break missingId;
      }
      DrawerContentBinding binding_includeDrawer = DrawerContentBinding.bind(includeDrawer);

      id = R.id.include_notify_top;
      View includeNotifyTop = rootView.findViewById(id);
      if (includeNotifyTop == null) {
        break missingId;
      }
      // Any exception thrown by NotifyTopBinding.bind propagates out of this method unchanged, and
      // layout_top_container and the IDs after it are then not checked.
      NotifyTopBinding binding_includeNotifyTop = NotifyTopBinding.bind(includeNotifyTop);

      id = R.id.layout_top_container;
      LinearLayout layoutTopContainer = (LinearLayout) rootView.findViewById(id);
      if (layoutTopContainer == null) {
        break missingId;
      }

      id = R.id.linear_top_notify;
      LinearLayout linearTopNotify = (LinearLayout) rootView.findViewById(id);
      if (linearTopNotify == null) {
        break missingId;
      }

      id = R.id.rl_home_group;
      RelativeLayout rlHomeGroup = (RelativeLayout) rootView.findViewById(id);
      if (rlHomeGroup == null) {
        break missingId;
      }

      id = R.id.tv_sdk_env_tip;
      TextView tvSdkEnvTip = (TextView) rootView.findViewById(id);
      if (tvSdkEnvTip == null) {
        break missingId;
      }

      id = R.id.version_update_tip;
      CardView versionUpdateTip = (CardView) rootView.findViewById(id);
      if (versionUpdateTip == null) {
        break missingId;
      }

      id = R.id.vpn_connected_view;
      VPNConnectedView vpnConnectedView = (VPNConnectedView) rootView.findViewById(id);
      if (vpnConnectedView == null) {
        break missingId;
      }

      // Order matters only for error reporting: the first null in the sequence decides which ID
      // the message names. For example, if both close_update_tip and tv_sdk_env_tip are absent,
      // only close_update_tip is named.
      return new HomeBinding((FrameLayout) rootView, btnVpnOperation, closeUpdateTip, currentLine,
          currentLineLayout, drawerSlideLayout, flShowProgress, homeBannerView, homeDrawerLayout,
          homeToolbar, binding_includeDrawer, binding_includeNotifyTop, layoutTopContainer,
          linearTopNotify, rlHomeGroup, tvSdkEnvTip, versionUpdateTip, vpnConnectedView);
    }
    // Converts the failing numeric ID into its package-qualified resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

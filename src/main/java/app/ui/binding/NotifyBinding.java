/*
 * Binds a notification list screen whose LinearLayout root holds a toolbar, a no-data view, and a
 * RecyclerView inside a SwipeRefreshLayout. inflate inflates the layout and calls bind. bind looks
 * up the four child IDs in order and throws a NullPointerException naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calveria.wifi.vpn.free.R;

public final class NotifyBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearNoData;

  @NonNull
  public final Toolbar notifyToolbar;

  /**
   * The same object as rootView; bind sets both from the root view, so no ID is looked up for it.
   */
  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final RecyclerView recyclerViewNotify;

  @NonNull
  public final SwipeRefreshLayout refreshNotifyList;

  public NotifyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearNoData,
      @NonNull Toolbar notifyToolbar, @NonNull LinearLayout contentRoot,
      @NonNull RecyclerView recyclerViewNotify, @NonNull SwipeRefreshLayout refreshNotifyList) {
    this.rootView = rootView;
    this.linearNoData = linearNoData;
    this.notifyToolbar = notifyToolbar;
    this.contentRoot = contentRoot;
    this.recyclerViewNotify = recyclerViewNotify;
    this.refreshNotifyList = refreshNotifyList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotifyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and then adds the view by hand when asked, so bind gets the new root
    // rather than parent; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_notify_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotifyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.linear_no_data;
      LinearLayout linearNoData = (LinearLayout) rootView.findViewById(id);
      if (linearNoData == null) {
        break missingId;
      }

      id = R.id.notify_page_toolbar;
      Toolbar notifyToolbar = (Toolbar) rootView.findViewById(id);
      if (notifyToolbar == null) {
        break missingId;
      }

      // This cast sits between lookups but never takes the break; a root that is not a
      // LinearLayout throws ClassCastException here, before recyclerview_notify is checked.
      LinearLayout contentRoot = (LinearLayout) rootView;

      id = R.id.recyclerview_notify;
      RecyclerView recyclerViewNotify = (RecyclerView) rootView.findViewById(id);
      if (recyclerViewNotify == null) {
        break missingId;
      }

      id = R.id.refresh_notify_list;
      SwipeRefreshLayout refreshNotifyList = (SwipeRefreshLayout) rootView.findViewById(id);
      if (refreshNotifyList == null) {
        break missingId;
      }

      return new NotifyBinding((LinearLayout) rootView, linearNoData, notifyToolbar, contentRoot,
          recyclerViewNotify, refreshNotifyList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

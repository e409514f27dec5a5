/*
 * Binds the line selection screen: a LinearLayout root with a toolbar, a RecyclerView list, a
 * SwipeRefreshLayout, and an included bar bound through StreamModeBarBinding. bind looks up each
 * ID in order, nests the included bar's binding, and throws a NullPointerException naming the
 * first missing ID. inflate inflates the layout and calls bind.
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

public final class SelectLineBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final StreamModeBarBinding includeMethodSwitch;

  @NonNull
  public final SwipeRefreshLayout selectLineRefresh;

  /**
   * The same object as rootView, taken by casting the root view rather than by an ID lookup.
   */
  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final RecyclerView selectLineRv;

  @NonNull
  public final Toolbar selectLineToolbar;

  public SelectLineBinding(@NonNull LinearLayout rootView,
      @NonNull StreamModeBarBinding includeMethodSwitch,
      @NonNull SwipeRefreshLayout selectLineRefresh, @NonNull LinearLayout contentRoot,
      @NonNull RecyclerView selectLineRv, @NonNull Toolbar selectLineToolbar) {
    this.rootView = rootView;
    this.includeMethodSwitch = includeMethodSwitch;
    this.selectLineRefresh = selectLineRefresh;
    this.contentRoot = contentRoot;
    this.selectLineRv = selectLineRv;
    this.selectLineToolbar = selectLineToolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand when asked, so bind receives the new root rather
    // than parent, which must be non-null if attaching.
    View root = inflater.inflate(R.layout.fragment_select_line_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_method_switch;
      // Only the include's root is checked here. StreamModeBarBinding.bind then binds its
      // children, and any exception it throws leaves this method before select_line_refresh is
      // looked up.
      View includeMethodSwitch = rootView.findViewById(id);
      if (includeMethodSwitch == null) {
        break missingId;
      }
      StreamModeBarBinding binding_includeMethodSwitch = StreamModeBarBinding.bind(includeMethodSwitch);

      id = R.id.select_line_refresh;
      SwipeRefreshLayout selectLineRefresh = (SwipeRefreshLayout) rootView.findViewById(id);
      if (selectLineRefresh == null) {
        break missingId;
      }

      LinearLayout contentRoot = (LinearLayout) rootView;

      id = R.id.select_line_rv;
      RecyclerView selectLineRv = (RecyclerView) rootView.findViewById(id);
      if (selectLineRv == null) {
        break missingId;
      }

      id = R.id.select_line_toolbar;
      Toolbar selectLineToolbar = (Toolbar) rootView.findViewById(id);
      if (selectLineToolbar == null) {
        break missingId;
      }

      return new SelectLineBinding((LinearLayout) rootView, binding_includeMethodSwitch,
          selectLineRefresh, contentRoot, selectLineRv, selectLineToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

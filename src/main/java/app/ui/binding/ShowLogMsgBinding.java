/*
 * Binds a log display screen made of a LinearLayout root and one TextView; inflate inflates it and
 * calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calveria.wifi.vpn.free.R;

public final class ShowLogMsgBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView showLog;

  @NonNull
  public final LinearLayout contentRoot;

  public ShowLogMsgBinding(@NonNull LinearLayout rootView, @NonNull TextView showLog,
      @NonNull LinearLayout contentRoot) {
    this.rootView = rootView;
    this.showLog = showLog;
    this.contentRoot = contentRoot;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowLogMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_show_log_msg_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowLogMsgBinding bind(@NonNull View rootView) {
    // With one child, the labeled block and id variable of the other bindings are not needed; the
    // error is raised inline with the same message form.
    TextView showLog = (TextView) rootView.findViewById(R.id.showLog);
    if (showLog == null) {
      String missingId = rootView.getResources().getResourceName(R.id.showLog);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root that is not a LinearLayout throws ClassCastException here, only after showLog was
    // found.
    LinearLayout contentRoot = (LinearLayout) rootView;

    // contentRoot is passed for both root parameters, so rootView and contentRoot always refer to
    // one object.
    return new ShowLogMsgBinding(contentRoot, showLog, contentRoot);
  }
}

/*
 * Wraps a guide screen layout with a ConstraintLayout root, exposing a logo container and a
 * progress bar; inflate creates the layout and passes it to bind, which fails on the first child
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calveria.wifi.vpn.free.R;

public final class GuideBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout guideLogoRoot;

  @NonNull
  public final ProgressBar progressBar2;

  public GuideBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout guideLogoRoot,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.guideLogoRoot = guideLogoRoot;
    this.progressBar2 = progressBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false and adds the view by hand, so the result is the new root
    // rather than parent, which LayoutInflater returns when attaching; passing parent still lets
    // it build layout params. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_guide_shield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.guide_page_b_logo_root;
      FrameLayout guideLogoRoot = (FrameLayout) rootView.findViewById(id);
      if (guideLogoRoot == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new GuideBinding((ConstraintLayout) rootView, guideLogoRoot, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

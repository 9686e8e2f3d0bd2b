package com.fenmetix.libopensdk.isdk;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.architecture.ui.IUiView;

/**
 * The login activity as its pages see it.
 */
public interface FragmentBridge extends ILoginView, IUiView {
    void setCurrentFragment(Fragment fragment);

    void onClose();

    void onBack();

    boolean onBackImmediate();
}

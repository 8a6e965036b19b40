package com.bramerel.vault.video.hidden.toggle.interfaces;

import com.bramerel.vault.video.hidden.toggle.model.ToggleableView;

/**
 * Told when the user flips a toggle.
 */
public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}

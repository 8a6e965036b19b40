package com.bramerel.vault.video.hidden.toggle.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bramerel.vault.video.hidden.toggle.interfaces.OnToggledListener;

/**
 * A view with an on/off state. setOn changes the state without telling the listener; a user's
 * flip tells it.
 */
public abstract class ToggleableView extends View {

    protected boolean isOn;
    protected OnToggledListener onToggledListener;

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
        invalidate();
    }

    public void setOnToggledListener(OnToggledListener onToggledListener) {
        this.onToggledListener = onToggledListener;
    }
}

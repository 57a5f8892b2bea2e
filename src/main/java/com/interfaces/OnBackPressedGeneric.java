package com.interfaces;

/**
 * On back key event
 */
public interface OnBackPressedGeneric {
    public void onBackPressed();
}

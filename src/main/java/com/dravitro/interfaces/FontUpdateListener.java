/*
 * Single callback asking the implementer to reapply its fonts.
 */
package com.dravitro.interfaces;

public interface FontUpdateListener {
    void updateFonts();
}

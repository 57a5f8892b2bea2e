/*
 * Callback that delivers a default sample size as a string.
 */
package com.interfaces;

public interface DefaultSampleSizeInterface {
    public void defaultSampleSize(String sampleSize);
}

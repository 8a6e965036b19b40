package com.bramerel.vault.video.hidden.fingerprintauth;

/**
 * Distinct int codes for fingerprint failures. Compare against these constants, never their
 * literal values.
 */
public class AuthErrorCodes {
    /* *
     * If the fingerprint cannot be recognized by the sensor.
     */
    public static final int CANNOT_RECOGNIZE_ERROR = 456;
    /* *
     * If a fingerprint error is unrecoverable.
     */
    public static final int NON_RECOVERABLE_ERROR = 566;
    /* *
     * If a fingerprint error is recoverable.
     */
    public static final int RECOVERABLE_ERROR = 843;
}

package com.brivibex.dordelix.nexo.procedure;

/**
 * The SF parameter that a controller reports on entering service mode. Gen1 controllers report
 * none, so ServiceModeModel carries null there.
 */
public final class SFParameter {
}

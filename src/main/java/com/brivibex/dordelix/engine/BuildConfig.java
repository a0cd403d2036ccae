package com.brivibex.dordelix.engine;

/**
 * Build settings of the Nexo engine. The customer lists name the customers whose users may take
 * over a bricked controller that holds another customer's asset; this build grants that to none.
 */
public final class BuildConfig {
    public static final int[] SIGMA_CUSTOMER_ID_ARRAY = {};
    public static final int[] DANONE_CUSTOMER_ID_ARRAY = {};
    public static final int[] ANDINA_CHILE_CUSTOMER_ID_ARRAY = {};

    private BuildConfig() {
    }
}

/*
 * Immutable result of ProceduresManager.enterServiceMode: whether service mode was entered, plus
 * two parameter objects. The package-private constructor limits creation to this package.
 */
package com.brivibex.dordelix.nexo.procedure;

public final class ServiceModeModel {

    private final HCParameter hcParameter;
    private final SFParameter sfParameter;
    private final boolean entered;

    ServiceModeModel(boolean entered, HCParameter hcParameter, SFParameter sfParameter) {
        this.entered = entered;
        this.hcParameter = hcParameter;
        this.sfParameter = sfParameter;

    }

    public HCParameter getHcParameter() {
        return hcParameter;
    }

    public SFParameter getSfParameter() {
        return sfParameter;
    }

    public boolean isEntered() {
        return entered;
    }
}

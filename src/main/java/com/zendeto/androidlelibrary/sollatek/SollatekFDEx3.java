package com.zendeto.androidlelibrary.sollatek;

/** Readings of a FDEx3 controller decoded from its advertisement by SmartDevice: those of the FDE. */
public class SollatekFDEx3 extends SollatekFDE {
}

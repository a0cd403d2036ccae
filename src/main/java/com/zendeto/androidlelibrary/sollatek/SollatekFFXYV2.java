package com.zendeto.androidlelibrary.sollatek;

/** Readings of a FFXYV2 controller decoded from its advertisement by SmartDevice. */
public class SollatekFFXYV2 extends SollatekController {
}

package com.zendeto.androidlelibrary.sollatek;

/** Readings of a FFXV2 controller decoded from its advertisement by SmartDevice. */
public class SollatekFFXV2 extends SollatekController {
}

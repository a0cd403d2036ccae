package com.zendeto.androidlelibrary.sollatek;

/** Readings of a GBR3 controller decoded from its advertisement by SmartDevice. */
public class SollatekGBR3 extends SollatekController {
}

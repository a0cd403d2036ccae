package com.zendeto.androidlelibrary.sollatek;

/** Readings of a FFXY controller decoded from its advertisement by SmartDevice. */
public class SollatekFFXY extends SollatekController {
}

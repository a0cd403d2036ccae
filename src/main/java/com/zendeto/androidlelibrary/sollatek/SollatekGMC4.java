package com.zendeto.androidlelibrary.sollatek;

/** Readings of a GMC4 controller decoded from its advertisement by SmartDevice. */
public class SollatekGMC4 extends SollatekController {
}

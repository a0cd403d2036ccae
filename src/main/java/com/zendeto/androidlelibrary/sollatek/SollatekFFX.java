package com.zendeto.androidlelibrary.sollatek;

/** Readings of a FFX controller decoded from its advertisement by SmartDevice. */
public class SollatekFFX extends SollatekController {
}

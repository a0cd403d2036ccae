package com.zendeto.androidlelibrary.sollatek;

/** Readings of a JEA controller decoded from its advertisement by SmartDevice. */
public class SollatekJEA extends SollatekController {
}

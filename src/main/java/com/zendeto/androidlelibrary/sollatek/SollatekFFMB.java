package com.zendeto.androidlelibrary.sollatek;

/** Readings of a FFMB controller decoded from its advertisement by SmartDevice. */
public class SollatekFFMB extends SollatekController {
}

/*
 * Stand-in for CCamera5 of the Inigma barcode SDK (vendor code that can't be had): the base
 * class of the SDK's CCamera8 camera helpers. Nothing calls a member of its own.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

public class CCamera5
{
}

package com.fenlatix.services.w3ds;

/**
 * Layer information entry (LayerInfo).
 */
public class LI_Layer {
}

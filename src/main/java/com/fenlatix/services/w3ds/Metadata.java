package com.fenlatix.services.w3ds;

/**
 * OWS metadata reference of an identification (BasicIdentification).
 */
public class Metadata {
}

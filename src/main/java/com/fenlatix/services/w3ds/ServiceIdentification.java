package com.fenlatix.services.w3ds;

/**
 * OWS ServiceIdentification of a capabilities document (Capabilities).
 */
public class ServiceIdentification {
}

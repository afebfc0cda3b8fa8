package com.fenlatix.services.w3ds;

/**
 * OWS contact address of a service (ContactInfo).
 */
public class Address {
}

/*
 * Declares an empty abstract class that adds no fields or methods.
 */
package com.fenlatix.services.w3ds;

public abstract class NominatimDataLoader  {
}

package com.fenlatix.services.w3ds;

/**
 * A Layer whose content is obtained
 * from XAPI queries.
 *
 */
public abstract class XAPILayer extends Layer {
}

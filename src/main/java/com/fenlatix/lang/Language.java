/*
 * Maps a key word to display text for one language.
 */
package com.fenlatix.lang;

public interface Language
{
	public String get(String word);
}

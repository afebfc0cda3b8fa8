/*
 * Holds one process-wide Language chosen by a two-letter code and translates words through it,
 * returning the word itself when no language is set.
 */
package com.fenlatix.lang;

public class Dictionary
{
	private static Dictionary instance = null;
	
	public static synchronized Dictionary getInstance()
	{
		if (instance == null) {
			instance = new Dictionary();
		}

		return instance;
	}
	
	private Language language;
	
	private void setLanguage(Language language)
	{
		this.language = language;
	}

	private Language getLanguage()
	{
		return language;
	}
		
	public static void setLanguageCode(String _language)
	{
		Language language = null;
		
		// An unrecognized code leaves language null, which clears any earlier choice so that get
		// echoes words back unchanged.
		if (_language.equals("en")) {
			language = new EN();
		} else if (_language.equals("ru")) {
			language = new RU();
		} else if (_language.equals("zh")) {
			language = new ZH();
		}
		
		Dictionary.getInstance().setLanguage(language);
	}

	public static String get(String word)
	{
		String string = word;
		
		Language language = Dictionary.getInstance().getLanguage();
		if (language != null) {
			string = language.get(word);
		}
		
		return string;
	}
}

package com.fenlatix.services.w3ds;

/**
 * OWS Description: a title and an abstract.
 */
public class Description {
	protected String title;
	protected String _abstract;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void set_abstract(String _abstract) {
		this._abstract = _abstract;
	}
}

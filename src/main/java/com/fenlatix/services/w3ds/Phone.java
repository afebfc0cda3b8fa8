/*
 * Holds the fax and voice numbers as string arrays; the setters and getters pass the arrays by
 * reference, without copying them.
 */
package com.fenlatix.services.w3ds;

public class Phone {
	private String facsimileArray[];
	private String voiceArray[];

	public void setFacsimileArray(String facsimileArray[]) {
	    this.facsimileArray = facsimileArray;
	}

	public String[] getFacsimileArray() {
	    return facsimileArray;
	}

	public void setVoiceArray(String voiceArray[]) {
	    this.voiceArray = voiceArray;
	}

	public String[] getVoiceArray() {
	    return voiceArray;
	}

}

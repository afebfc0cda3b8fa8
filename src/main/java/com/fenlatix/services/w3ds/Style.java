package com.fenlatix.services.w3ds;

public class Style extends BasicIdentification{
	
	private String identifier;
    private boolean isDefault=false;
    
    public static int TYPE_SERVERSTYLE = 0; // internal default styles on the server side
    public static int TYPE_USERSTYLE = 1;	// styles defined by the client
    
    private int type; 		//type of style (internal or user defined)
    private String sldDoc;	// the style as sld document
    /**
     * Shared fallback returned by Layer.getCurrentStyle. It is mutable, so any change to it is
     * seen everywhere; the static block sets its identifier, title and abstract to "default".
     */
    public static Style DefaultStyle = new Style();
    
    static {
    	DefaultStyle.setIdentifier("default");
    	DefaultStyle.setTitle("default");
    	DefaultStyle.set_abstract("default");
    }
    
    /**
     * Type stays 0, which equals TYPE_SERVERSTYLE.
     */
    public Style() {	
    }
    
    /**
     * The title is assigned to the field directly and the abstract through its setter; isDefault
     * stays false.
     */
    public Style(String identifier, String titel, String Abstract, int type, String doc) {
    	this.identifier = identifier;
    	this.title = titel;
    	this.set_abstract(Abstract);
    	this.type = type;
    	this.sldDoc = doc;
    }
    
    
    /**
     * @param title the title to set
     */
    @Override
    public void setTitle(String title) {
    	this.title = title;
    }
    
    public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
  
	public String getSldDoc() {
		return sldDoc;
	}
	public void setSldDoc(String sldDoc) {
		this.sldDoc = sldDoc;
	}

	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}
}

/*
 * Plain holder for a parsed service capabilities description. It keeps five Operation entries
 * (capabilities, scene, feature info, tile, layer info), the service identification and provider,
 * the contents, a layer array and a list of format strings. Each getter returns what its setter
 * last stored, and returns null until then. Nothing here validates or copies the values.
 */
package com.fenlatix.services.w3ds;

import java.util.Vector;

public class Capabilities {
    private Operation getCapabilitiesOperation;
    private Operation getSceneOperation;
    private Operation getFeatureInfoOperation;
    private Operation getTileOperation;
    private Operation getLayerInfoOperation;

    private ServiceIdentification serviceIdentification;
    private ServiceProvider serviceProvider;
    private Contents contents;

    /**
     * A layer array held in its own field next to the one inside contents; it stays null until
     * setLayerData is called.
     */
    private Layer[] LayerData=null;
    /**
     * Public and created empty, so it is not null unless reassigned. There is no setter or getter,
     * so entries are added by direct access.
     */
    public Vector<String> Format = new Vector<String>();

    public Operation getGetCapabilitiesOperation() {
            return getCapabilitiesOperation;
    }

    /**
     * Setter and getter names put Get/Set in front of the operation name, which gives forms like
     * setGetSceneOperation.
     */
    public void setGetCapabilitiesOperation(
                    Operation getCapabilitiesOperation) {
            this.getCapabilitiesOperation = getCapabilitiesOperation;
    }

    public Operation getGetSceneOperation() {
            return getSceneOperation;
    }

    public void setGetSceneOperation(Operation getSceneOperation) {
            this.getSceneOperation = getSceneOperation;
    }

    public Operation getGetFeatureInfoOperation() {
            return getFeatureInfoOperation;
    }

    public void setGetFeatureInfoOperation(Operation getFeatureInfoOperation) {
            this.getFeatureInfoOperation = getFeatureInfoOperation;
    }

    public Operation getGetTileOperation() {
            return getTileOperation;
    }

    public void setGetTileOperation(Operation getTileOperation) {
            this.getTileOperation = getTileOperation;
    }

    public Operation getGetLayerInfoOperation() {
            return getLayerInfoOperation;
    }

    public void setGetLayerInfoOperation(Operation getLayerInfoOperation) {
            this.getLayerInfoOperation = getLayerInfoOperation;
    }

    /**
     * Stores the caller's array itself, so later edits to that array show through getLayerData.
     */
    public void setLayerData(Layer[] layerData) {
            LayerData = layerData;
    }

    public Layer[] getLayerData() {
            return LayerData;
    }

    public void setServiceIdentification(
                    ServiceIdentification serviceIdentification) {
            this.serviceIdentification = serviceIdentification;
    }

    public ServiceIdentification getServiceIdentification() {
            return serviceIdentification;
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
            this.serviceProvider = serviceProvider;
    }

    public ServiceProvider getServiceProvider() {
            return serviceProvider;
    }

    public void setContents(Contents contents) {
            this.contents = contents;
    }

    public Contents getContents() {
            return contents;
    }
    
}

/*
 * Layer whose tiles are built by a BaseDataLoader owned by each layer instance.
 */
package com.fenlatix.services.w3ds;

public class BaseLayer extends Layer {

    BaseDataLoader baseDataLoader = new BaseDataLoader();

    @Override
    public DataLoader getDataLoader() {
        return baseDataLoader;
    }

}

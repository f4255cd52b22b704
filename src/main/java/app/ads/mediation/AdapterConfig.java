/*
 * Holds one network's remote config block with its adapter class, resolved by reflection from the
 * type's class name. It also lazily creates a single network instance and caches it for reuse.
 */
package app.ads.mediation;

import app.ads.mediation.network.AdNetwork;

import org.json.JSONObject;

public class AdapterConfig {
    public final Class<?> adapterClass;
    public final float priority;
    public final JSONObject config;
    public AdNetwork network;

    public AdapterConfig(AdNetwork.AdNetworkType type, JSONObject config) throws ClassNotFoundException {
        this.adapterClass = Class.forName(type.getValue());
        // A missing priority becomes -1, which never wins the random draw in
        // AdsProvider.configure.
        this.priority = (float) config.optDouble("priority", -1);
        this.config = config;
    }

    public JSONObject getConfig() {
        return config;
    }

    public AdNetwork getOrCreateNetwork() throws Exception {
        if (network == null) {
            network = (AdNetwork) adapterClass.newInstance();
        }
        return network;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    public float getPriority() {
        return priority;
    }
}

/*
 * Holds one product's type, id and name, filled through setters or read from a JSON object.
 */
package app.billing;

import org.json.JSONObject;

public class ProductConfig {
    public String type;
    public String id;
    public String name;

    public ProductConfig() {

    }

    /**
     * All three keys must be present as strings; otherwise getString throws JSONException, which
     * configure catches so it can skip the entry.
     */
    public ProductConfig(JSONObject data) throws Exception {
        setType(data.getString("type"));
        setName(data.getString("name"));
        setId(data.getString("id"));
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}

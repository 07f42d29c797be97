package biz.syleria.seep;

import org.json.JSONObject;

/* Data Structure to hold type & obj for choice group and play group
 * Used to set corresponding tags on imageviews
 */
class ElementTag {
    JSONObject obj;
    String type;
    /**
     * Pairs a type with its JSON object; both are stored as given.
     */
    ElementTag(String type, JSONObject obj){
        this.obj = obj;
        this.type = type;
    }

    String getType(){
        return type;
    }
    JSONObject getObject(){
        return obj;
    }
}

/*
 * Stores a key string and a value string; neither field has a getter.
 */
package cn.fenvinor.huiduapp.ledart.entity.holder;

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair(String key,String value){
        this.key = key;
        this.value = value;
    }
}

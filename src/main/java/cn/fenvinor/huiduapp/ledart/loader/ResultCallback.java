/*
 * Callback that receives a value of the given parameter type.
 */
package cn.fenvinor.huiduapp.ledart.loader;

public interface ResultCallback<Params> {

    void onResult(Params params);
}

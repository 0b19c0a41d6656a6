/*
 * A listener object and its method that takes a NetWorkState, as NetWorkManager stores them.
 */
package game.network;

import java.lang.reflect.Method;

public class NetWorkStateReceiverMethod {
    private Method method;
    private Object object;

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}

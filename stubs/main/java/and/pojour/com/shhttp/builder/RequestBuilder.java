/*
 * Stand-in for the shhttp library (see SHHttpUtils): the base of its request builders.
 */
package and.pojour.com.shhttp.builder;

public abstract class RequestBuilder {

    protected String mUrl;

    public RequestBuilder url(String url) {
        mUrl = url;
        return this;
    }
}

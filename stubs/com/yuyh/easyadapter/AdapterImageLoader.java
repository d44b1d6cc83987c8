// Stand-in for the unserved EasyAdapter library: only the members this app calls.
package com.yuyh.easyadapter;

/**
 * Holder of the image-loader type that the list adapters hand to their view holders. The app
 * only passes an {@link ImageLoader} from {@code EasyLVAdapter.getImageLoader()} to
 * {@code EasyLVHolder.get(...)}; it never calls one, so the interface declares no method.
 */
public final class AdapterImageLoader {

    private AdapterImageLoader() {
    }

    /** Image loader handed from an adapter to its holders. */
    public interface ImageLoader {
    }
}

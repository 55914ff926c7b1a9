package app.calc.image;

import com.bellatia.libjee.utils.PApplication;
import com.squareup.picasso.Picasso;

/**
 * The app's image loader: Picasso, built on the application context (its own start-up provider is
 * not needed then).
 */
public final class ImageLoader {
    private static Picasso picasso;

    private ImageLoader() {
    }

    public static synchronized Picasso getInstance() {
        if (picasso == null) {
            picasso = new Picasso.Builder(PApplication.sInstance).build();
        }
        return picasso;
    }
}
